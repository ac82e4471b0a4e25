/*
 * Reads the phone's battery level once from the sticky battery broadcast and sends it, with the
 * pro flag, to every connected Wear node as JSON on the "/meal" path, then shuts itself down.
 * onCreate stores the level in the file-level batteryPercent and loads wearPref. It then starts
 * the Wearable client and, if Google Fit is marked connected, also starts GoogleFitService. The
 * send happens only after the client connects: onConnected fetches the nodes, sends, disconnects
 * and calls stopSelf, while a failed connection calls stopSelf directly.
 */
package com.miletia.appcommon.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.miletia.appcommon.wear.WearPreferences
import com.miletia.chronos.BaseWatchApp
import com.miletia.share.PrefConfig
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson

/**
 * Holds -1 until onCreate reads the level; onConnected sends nothing while it is still -1.
 */
internal var batteryPercent: Int = -1
private const val BATTERY_NOTIFY_ID = 1337
internal const val BATTERY_TAG = "ChronosService Battery"
internal var wearPref: WearPreferences? = null
/**
 * Differs from FIT_FOREGROUND_ID (1339), so the two services' foreground notifications don't
 * replace each other when both run.
 */
internal const val BATTERY_FOREGROUND_ID = 1338

class BatteryService : Service(), GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {

    private lateinit var googleApiClient : GoogleApiClient

    override fun onConnected(p0: Bundle?) {
        if(batteryPercent != -1) {
            // The node lookup is asynchronous, so everything below runs in its callback.
            Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(object : ResultCallback<NodeApi.GetConnectedNodesResult> {
                override fun onResult(result: NodeApi.GetConnectedNodesResult) {
                    val nodes = result.nodes
                    val gson = Gson()
                    // Only phoneBattery and, when preferences were loaded, isPro are set on this
                    // config; its other fields keep PrefConfig's defaults.
                    val prefConfig = PrefConfig()
                    prefConfig.phoneBattery = batteryPercent
                    if(wearPref != null){
                        prefConfig.isPro = wearPref!!.isProVersion
                    }
                    Log.d(BATTERY_TAG, "sended battery $batteryPercent")

                    Wearable.MessageApi.addListener(googleApiClient, this@BatteryService)

                    if (nodes != null) {
                        for (node in nodes) {
                            Wearable.MessageApi.sendMessage(googleApiClient, node.id, "/meal", gson.toJson(prefConfig).toByteArray())
                        }
                    }
                    // Disconnecting and stopping here makes each start of the service a single
                    // send; a new reading needs a new start.
                    googleApiClient.disconnect()
                    this@BatteryService.stopSelf()
                }

            })
        }
    }

    override fun onConnectionSuspended(p0: Int) {
    }

    override fun onCreate() {
        super.onCreate()

        Log.d(BATTERY_TAG, "Service started")
        wearPref = WearPreferences.newInstance()
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so this is a one-off read, not a subscription.
        val batteryInfo = baseContext.registerReceiver(null, intentFilter)
        // EXTRA_LEVEL is stored as is, with -1 as the result if the extra is absent.
        batteryPercent = batteryInfo!!.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        this.connectWear(this)
        // Starting a service can throw IllegalStateException; that failure is ignored and the
        // battery send goes on.
        if (wearPref!!.getGoogleFitConnected()){
            try {
                val fitIntent = Intent(this, GoogleFitService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.startForegroundService(fitIntent)
                } else {
                    this.startService(fitIntent)
                }
            }catch (ex: IllegalStateException){

            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(BATTERY_FOREGROUND_ID, buildForegroundNotification())
        }

        if(BaseWatchApp.getInstance().isNeedAddProVersion()){
            wearPref!!.isProVersion = true
        }
    }

    private fun connectWear(context: Context){
        Log.d(BATTERY_TAG, "connectWear")
        this.googleApiClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener { this.stopSelf() }
                .addApi(Wearable.API)
                .build()

        this.googleApiClient.connect()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun buildForegroundNotification(): Notification {
        val notificationBuilder = NotificationCompat.Builder(this, createNotificationChannel("batteryservice${this.packageName}", "${this.getString(com.rm.rmswitch.R.string.app_name)} phone battery"))
        return notificationBuilder.setOngoing(true)
                .setSmallIcon(com.miletia.indigo.R.drawable.ic_tick)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String{
        val chan = NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // Creating a channel that already exists does not change its importance, so repeated
        // service starts keep the first settings.
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(BATTERY_TAG, "onDestroy")
    }

    override fun onBind(p0: Intent?): IBinder? = null

    /**
     * Messages arriving through the listener added in onConnected are ignored.
     */
    override fun onMessageReceived(p0: MessageEvent?) {

    }
}
