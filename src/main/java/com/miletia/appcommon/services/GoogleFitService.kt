/*
 * Reads Google Fit data and forwards steps and bpm to the connected Wear nodes. onCreate stops at
 * once unless preferences mark Google Fit as connected. Otherwise it builds a Wearable client
 * without connecting it and calls getData, which subscribes the recording client to cumulative
 * step counts and hands the result to GetDataListener. connectWatch is the only shown path that
 * connects the Wearable client; that leads to onConnected, which sends steps and bpm as JSON on
 * "/meal", disconnects and stops the service. subscribe and startTimer call getData again, either
 * once a Fitness History client connects or one minute after it fails.
 */
package com.miletia.appcommon.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.miletia.appcommon.wear.WearPreferences
import com.miletia.share.PrefConfig
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson

import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Top-level and reassigned by every subscribe call; reading it before the first call throws, as
 * with any unset lateinit.
 */
lateinit var fitClient: GoogleApiClient

internal const val FIT_TAG = "ChronosService Fit"

internal const val FIT_FOREGROUND_ID = 1339

/**
 * How long startTimer waits before getData runs again.
 */
internal const val FIT_RETRY_MS = 60_000L

class GoogleFitService : Service(), GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {

    private lateinit var googleApiClient: GoogleApiClient
    /**
     * steps and bpm start at 0; onConnected copies each into PrefConfig only when it is 0 or more,
     * so a negative value leaves that field unset.
     */
    var steps: Int = 0
    var bpm: Int = 0
    /**
     * Holds at most one pending retry, since startTimer cancels the old one before scheduling a
     * new one.
     */
    private var timer: Timer? = null

    override fun onConnected(p0: Bundle?) {
        val wearPrefs = WearPreferences.newInstance()
        // A connection here marks Google Fit as connected, the flag that onCreate here and
        // BatteryService check before running.
        if (!wearPrefs.getGoogleFitConnected())
            wearPrefs.setGoogleFitConnected(true)

        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(object : ResultCallback<NodeApi.GetConnectedNodesResult> {
            override fun onResult(result: NodeApi.GetConnectedNodesResult) {
                val nodes = result.nodes
                val gson = Gson()
                val prefConfig = PrefConfig()
                if (steps >= 0)
                    prefConfig.steps = steps
                if (bpm >= 0)
                    prefConfig.bpm = bpm
                Wearable.MessageApi.addListener(googleApiClient, this@GoogleFitService)
                if (nodes != null) {
                    for (node in nodes) {
                        Wearable.MessageApi.sendMessage(googleApiClient, node.id, "/meal", gson.toJson(prefConfig).toByteArray())
                    }
                }
                googleApiClient.disconnect()
                this@GoogleFitService.stopSelf()
            }

        })
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(FIT_TAG, "GoogleFitService started")
        // When the flag is off, the service stops before building any client or calling getData.
        if (!WearPreferences.newInstance().getGoogleFitConnected()) {
            stopSelf()
            return
        }
        // Unlike BatteryService, this client has no failure listener, so a failed connection does
        // not stop the service.
        googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(Wearable.API)
                .build()
        this.getData()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(FIT_FOREGROUND_ID, buildForegroundNotification())
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildForegroundNotification(): Notification {
        // The "fitservice" prefix plus the package name keeps this channel apart from
        // BatteryService's "batteryservice" channel.
        val notificationBuilder = NotificationCompat.Builder(this, createNotificationChannel("fitservice${this.packageName}", "${this.getString(com.rm.rmswitch.R.string.app_name)} Fit Service"))
        return notificationBuilder.setOngoing(true)
                .setSmallIcon(com.miletia.indigo.R.drawable.notification_bg)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(p0: Intent?): IBinder? = null

    override fun onMessageReceived(p0: MessageEvent?) {

    }

    fun subscribe(context: Context) {
        // Each call builds a new client on applicationContext and stores it in the top-level
        // fitClient.
        fitClient = GoogleApiClient.Builder(applicationContext)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(bundle: Bundle?) {
                        // A successful connection goes straight back to getData, while a failed
                        // one retries through startTimer after FIT_RETRY_MS.
                        this@GoogleFitService.getData()
                    }

                    override fun onConnectionSuspended(i: Int) {
                        Log.w(FIT_TAG, "onConnectionSuspended")
                    }
                })
                .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                    override fun onConnectionFailed(connectionResult: ConnectionResult) {
                        this@GoogleFitService.startTimer()
                        Log.w(FIT_TAG, "addOnConnectionFailedListener")
                    }
                })
                .addApi(Fitness.HISTORY_API)
                .addScope(Scope(Scopes.FITNESS_ACTIVITY_READ))
                .addScope(Scope(Scopes.FITNESS_BLOOD_PRESSURE_READ))
                .build()
        fitClient.connect()
    }

    private fun getData() {
        Log.w(FIT_TAG, "getData()")
        // Falls back to an account for the fitness options when no one is signed in
        val gsa = try {
            // The fallback account is built with read access to cumulative steps, step deltas and
            // heart rate.
            GoogleSignIn.getLastSignedInAccount(this) as GoogleSignInAccount
        } catch (ex: TypeCastException) {
            GoogleSignIn.getAccountForExtension(this, FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                    .build())
        }

        // Always false here; GetDataListener receives it along with the account and the recording
        // client.
        val timerNeedLaunched = false
        val recordingClient = Fitness.getRecordingClient(this, gsa)
        // The subscription is asynchronous: getData returns at once, and any follow-up happens in
        // GetDataListener when the task completes, whether it succeeded or failed.
        recordingClient.subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE).addOnCompleteListener(GetDataListener(this, gsa, timerNeedLaunched, recordingClient))
    }

    fun connectWatch() {
        // Connecting is what triggers onConnected and thus the send of the current steps and bpm,
        // so those values need to be set before this is called.
        if (!googleApiClient.isConnected)
            googleApiClient.connect()
    }

    internal fun startTimer() {
        // Cancelling first keeps a single pending retry; Timer runs getData once, on its own
        // background thread, after 60 000 ms, not repeatedly.
        timer?.cancel()
        timer = Timer().apply { schedule(timerTask { getData() }, FIT_RETRY_MS) }
    }
}
