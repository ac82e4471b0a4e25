/*
 * Settings screen on the phone for a watch face. It builds a list of option fields from
 * WearPreferences, writes the user's choices back on apply, and sends them to each connected
 * wearable node. The payload is a Gson-serialized PrefConfig sent over the Wearable MessageApi
 * path "/meal". onCreate builds the UI and starts the Play Billing connection, and the billing
 * result sets the pro flag, which is stored in watchPref and sent to the watch by sendPro.
 * onResume builds and connects a fresh GoogleApiClient, onConnected fills connectedNode and
 * mWearableConnected for save and sendPro to read, and onPause disconnects the client.
 */
package com.miletia.chronos

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.appcommon.ui.AppButton
import com.miletia.appcommon.ui.AppTextView
import com.miletia.appcommon.ui.LaunchField
import com.miletia.appcommon.ui.SeparatorField
import com.miletia.appcommon.ui.SpinnerField
import com.miletia.appcommon.ui.SwitcherField
import com.miletia.appcommon.ui.ThemeChooseField
import com.miletia.appcommon.wear.WearPreferences
import com.miletia.share.PrefConfig
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

/**
 * The activity implements the connection, message, capability, pro-check and billing callbacks
 * itself, so this one instance is registered as the listener with each of those clients and handed
 * to the UI fields.
 */
class MainActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener, MessageApi.MessageListener, CapabilityClient.OnCapabilityChangedListener, CheckProVersionListener, PurchasesUpdatedListener {

    /**
     * The option fields are created in setupUI and read by save, so save can only run after
     * onCreate has built the UI.
     */
    private lateinit var connectFitField: SwitcherField
    private lateinit var watchPref: WearPreferences
    private lateinit var themeChooseField: ThemeChooseField
    private lateinit var useCelsiusField: SwitcherField
    private lateinit var weatherRefrestField: SpinnerField
    private lateinit var smoothField: SpinnerField
    private lateinit var reflectionField: SwitcherField
    private lateinit var showDateField: SwitcherField
    private lateinit var useRadarField: SwitcherField
    /**
     * This slot is reused. setupUI sets it up as a purchase link for free users or a rating link
     * for pro users, and onPurchasesUpdated switches it to the rating link once a pro purchase
     * arrives.
     */
    private lateinit var rateUsField: LaunchField
    /**
     * setupUI assigns two LaunchFields to this one property in turn. Both stay in the layout, but
     * the property ends up holding the second.
     */
    private lateinit var ourFacebookPageField: LaunchField
    private lateinit var leftMiniWidgetField: SpinnerField
    private lateinit var middleMiniWidgetField: SpinnerField
    private lateinit var rightMiniWidgetField: SpinnerField
    private lateinit var hour24Field: SwitcherField
    private lateinit var ambientField: SwitcherField
    private lateinit var defaultWidgetField: SpinnerField
    private lateinit var remoteInstallWearField: LaunchField

    /**
     * The same request code is used by both GoogleSignIn permission requests in connectToGoogleFit
     * and is matched in onActivityResult.
     */
    private val REQUEST_OAUTH_REQUEST_CODE = 1010
    private var isConnectedToFit = false
    /**
     * Holds the nodes reported by the last onConnected. It stays null until then, and while it is
     * null sendPro and save send nothing.
     */
    private var connectedNode: List<Node>? = null
    /**
     * Keeps the most recent what-is-free dialog so its click listener can dismiss it.
     */
    private var dialog : AlertDialog?=null
    /**
     * Rebuilt on every onResume by wearManager, so save and sendPro use the client from the latest
     * resume.
     */
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * Holds the nodes from the last capability-change callback.
     */
    private var mWearNodesWithApp: Set<Node>? = null
    /**
     * Filled by findAllWearDevices when its connected-nodes task succeeds.
     */
    private lateinit var mAllConnectedNodes: List<Node>
    /**
     * True only when onConnected found at least one nearby node. save refuses to store or send
     * anything while it is false.
     */
    private var mWearableConnected = false
    /**
     * Built in connectBilling during onCreate. showNeedProVersion checks isInitialized before
     * using it.
     */
    internal lateinit var billingClient: BillingClient
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics


    /**
     * Only an OK response with a non-null list changes anything. The flag becomes true only if
     * some purchase has sku "pro"; otherwise the stored pro flag is overwritten with false. For
     * example, a list holding a "pro" purchase queues a UI update, then stores true and sends it
     * to the watch.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if(responseCode== BillingClient.BillingResponse.OK){
            if (purchases != null) {
                var isPro = false
                for(purch in purchases){
                    if(purch.sku=="pro"){
                        isPro = true
                        // UI changes are queued to the main looper. When the block runs it rereads
                        // watchPref.isProVersion rather than using the local isPro.
                        Handler(Looper.getMainLooper()).post {
                           if(watchPref.isProVersion) {
                               //Free version has no rate us nor free, now it is here
                               rateUsField.setup(getString(R.string.rate_us), getString(R.string.rate_us_summary), object : View.OnClickListener {
                                   override fun onClick(v: View?) {
                                      launchRate()
                                   }
                               })
                               val pro = if(watchPref.isProVersion) getString(R.string.pro) else getString(R.string.free)
                               val tv = findViewById<AppTextView>(R.id.pro_or_free_tv)
                               tv.text = pro
                           }
                        }

                    }
                }
                // The flag is stored only after the loop has checked every purchase, then it is
                // pushed to the watch.
                watchPref.isProVersion = isPro
                sendPro()
            }
        }
    }

    /**
     * Sends a PrefConfig to every node in connectedNode with only the current pro flag set. The
     * other fields keep whatever a new PrefConfig holds, and unlike save it does not set
     * updateSettings.
     */
    fun sendPro(){
        val gson = Gson()
        var config = PrefConfig()
        config.isPro = watchPref.isProVersion
        // Registers this activity for messages on googleApiClient, so wearManager must already
        // have initialized that client.
        Wearable.MessageApi.addListener(googleApiClient, this)
        if (connectedNode != null) {
            for (node in connectedNode!!) {
                // The payload is the JSON text encoded as UTF-8 bytes, Kotlin's default charset
                // for toByteArray, on the same path that save uses.
                Wearable.MessageApi.sendMessage(googleApiClient, node.id,
                        "/meal", gson.toJson(config).toByteArray())

            }
        }
    }
    /**
     * Answers the fields' pro check straight from watchPref.
     */
    override fun isProVersion(): Boolean {
        return watchPref.isProVersion
    }

    /**
     * Starts the Play Billing purchase flow for the in-app sku "pro", optionally after a toast.
     * The result comes back through onPurchasesUpdated. Returns silently if connectBilling has not
     * built the client yet.
     */
    override fun showNeedProVersion(showToast: Boolean) {
        if (!this::billingClient.isInitialized) return
        if(showToast){
            Toast.makeText(this, getString(R.string.this_is_pro_version_feature), Toast.LENGTH_LONG).show()
        }
        val flowParams = BillingFlowParams.newBuilder()
                .setSku("pro")
                .setType(BillingClient.SkuType.INAPP)
                .build()
        billingClient.launchBillingFlow(this, flowParams)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // The pro flag may be forced on here when the app object asks for it. An OK billing setup
        // in connectBilling later overwrites it with what queryPurchases returns.
        watchPref = WearPreferences.newInstance()
        if(BaseWatchApp.instance.isNeedAddProVersion){
            watchPref.isProVersion = true
        }
        val view = findViewById<LinearLayout>(R.id.main_container)
        // The activity is the save button's click listener, and onClick calls save.
        findViewById<AppButton>(R.id.save_button).setup("apply to watch",this)
        setupUI(view)
        // Billing is started last, after the layout exists, because its setup callback writes to
        // pro_or_free_tv.
        connectBilling()


    }

    /**
     * Connects to Play Billing. On an OK setup it derives the pro flag from the cached in-app
     * purchases: true if any has sku "pro". The flag is stored, sent to the watch and shown as the
     * pro or free label, and a free user is then shown the what-is-free dialog. Any other response
     * code, or a disconnect, leaves the flag as it was.
     */
    private fun connectBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@BillingClient.BillingResponse billingResponseCode: Int) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    var isPro = false
                    purchasesResult.purchasesList.forEach { purch ->
                        if (purch.sku == "pro"){
                            isPro = true
                        }
                    }
                    watchPref.isProVersion = isPro
                    sendPro()
                    val pro = if(watchPref.isProVersion) getString(R.string.pro) else getString(R.string.free)
                    val tv = findViewById<AppTextView>(R.id.pro_or_free_tv)
                    tv.text = pro
                    if(!watchPref.isProVersion){
                        // The dialog is created on the main looper instead of directly inside the
                        // billing callback.
                        Handler(Looper.getMainLooper()).post {
                            showWhatIsFreeDialog()
                        }
                    }

                }
            }
            override fun onBillingServiceDisconnected() {}
        })

    }

    /**
     * Both buttons share one listener that dismisses the dialog. Only the negative, purchase,
     * button goes on to the billing flow, and it does so without the pro-feature toast.
     */
    fun showWhatIsFreeDialog(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.what_is_free_title))
        builder.setMessage(getString(R.string.what_is_free_summary))
        val listener = DialogInterface.OnClickListener { di, id ->
            if (dialog != null) dialog!!.dismiss()
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> showNeedProVersion(showToast = false)
            }
        }
        builder.setPositiveButton(getString(R.string.ok), listener)
        builder.setNegativeButton(getString(R.string.purchase), listener)
        dialog = builder.create()
        // Any exception from show is swallowed, so in that case the dialog simply does not appear.
        try {
            dialog?.show()
        } catch (e:Exception){

        }

    }

    /**
     * Each resume reconnects to the wearable layer, since onPause disconnects it.
     */
    override fun onResume() {
        super.onResume()
        wearManager()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the connect call in wearManager; the next onResume builds a new client.
        googleApiClient.disconnect()
    }

    /**
     * Builds a Wearable-only GoogleApiClient with this activity as its connection callbacks.
     * connect is asynchronous and ends in onConnected or onConnectionFailed. It also asks
     * BaseWatchApp to start its service alarm on every resume.
     */
    private fun wearManager() {
        googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build()
        googleApiClient.connect()
        BaseWatchApp.startServiceAlarm(this)
    }

    /**
     * Rebuilds the whole option list from the values stored in watchPref, so calling it again
     * discards any unsaved edits on screen. Fields are added in display order, and each is
     * followed by a separator except the last.
     */
    private fun setupUI(container:LinearLayout) {

        container.removeAllViews()

        themeChooseField = ThemeChooseField(this)
        themeChooseField.setup(watchPref.getTheme())
        themeChooseField.setCheckProVersion(this)
        container.addView(themeChooseField)
        addSeparator(container)

        /* connect google fit option */
        connectFitField = SwitcherField(this)
        connectFitField.setCheckProVersion(this)
        connectFitField.setup(getString(R.string.connect_google_fit), getString(R.string.connect_google_fit_summary), watchPref.getGoogleFitConnected())
        connectFitField.addListner(object: SwitcherField.SwitcherFieldListener{
            override fun onChanged(enabled: Boolean) {
                // Only switching the option on triggers the permission request. Switching it off
                // is simply stored later by save.
                if (enabled) {
                    connectToGoogleFit()
                }
            }
        })
        container.addView(connectFitField)
        addSeparator(container)

        /* mini widget widgets options */
        leftMiniWidgetField = SpinnerField(this)
        // One list is shared by the three mini widget spinners, and the stored key is matched
        // against the first element of each pair.
        val list = createMiniWidgetList()
        var miniWidget_1 = list.indexOfFirst { it.first == watchPref.getMiniWidget_1() }
        // indexOfFirst returns -1 when the stored key is not in the list, which falls back to
        // position 0, the weather entry. For example, a stored "steps" gives 3 and an unknown key
        // gives 0.
        miniWidget_1 = if (miniWidget_1 < 0) 0 else miniWidget_1
        leftMiniWidgetField.setup(getString(R.string.left_mini_widget), null, list, miniWidget_1, false)
        leftMiniWidgetField.setCheckProVersion(this)
        container.addView(leftMiniWidgetField)
        addSeparator(container)

        middleMiniWidgetField = SpinnerField(this)
        var miniWidget_2 = list.indexOfFirst { it.first == watchPref.getMiniWidget_middle() }
        miniWidget_2 = if (miniWidget_2 < 0) 0 else miniWidget_2
        middleMiniWidgetField.setup(getString(R.string.middle_mini_widget), null, list, miniWidget_2, false)
        middleMiniWidgetField.setCheckProVersion(this)
        container.addView(middleMiniWidgetField)
        addSeparator(container)

        rightMiniWidgetField = SpinnerField(this)
        var miniWidget_3 = list.indexOfFirst { it.first == watchPref.getMiniWidget_3() }
        miniWidget_3 = if (miniWidget_3 < 0) 0 else miniWidget_3
        rightMiniWidgetField.setup(getString(R.string.right_mini_widget), null, list, miniWidget_3, false)
        rightMiniWidgetField.setCheckProVersion(this)
        container.addView(rightMiniWidgetField)
        addSeparator(container)

        /* use relfection option */
        reflectionField = SwitcherField(this)
        reflectionField.setup(getString(R.string.use_reflection_effect), getString(R.string.use_reflection_effect_summary), watchPref.getUseReflection())
        container.addView(reflectionField)
        addSeparator(container)

        /* use radar option */
        useRadarField = SwitcherField(this)
        useRadarField.setup(getString(R.string.use_radar_effect), getString(R.string.use_radar_effect_summary), watchPref.getSecondsRadarEnabled())
        container.addView(useRadarField)
        addSeparator(container)

        /* seconds indicator options */
        smoothField = SpinnerField(this)
        val list_seconds = ArrayList<Pair<String, String>>()
        list_seconds.add(Pair("0", getString(R.string.seconds_indicator__smooth)))
        list_seconds.add(Pair("1", getString(R.string.seconds_indicator__normal)))
        list_seconds.add(Pair("2", getString(R.string.seconds_indicator__none)))
        // The stored seconds value is passed in directly as the selected position, so the keys "0"
        // to "2" must stay in this order to match it. save stores the selection's first element
        // parsed with toInt.
        smoothField.setup(getString(R.string.seconds_indicator), null, list_seconds,watchPref.getSecondsIndicator(), false)
        container.addView(smoothField)
        addSeparator(container)

        /* refresh weather option list */
        weatherRefrestField = SpinnerField(this)
        weatherRefrestField.setCheckProVersion(this)
        // The keys are refresh intervals in milliseconds: 600000 ms is 10 minutes and 10800000 ms
        // is 3 hours. save stores the selected key as a Long.
        val list_weather = ArrayList<Pair<String, String>>()
        list_weather.add(Pair("600000", getString(R.string.weather_10_min)))
        list_weather.add(Pair("1800000", getString(R.string.weather_30_min)))
        list_weather.add(Pair("3600000", getString(R.string.weather_1_h)))
        list_weather.add(Pair("10800000", getString(R.string.weather_3_h)))
        // Each key is parsed to Long and compared with the stored value. A stored value that is
        // not in the list, such as 7200000, gives -1 and falls back to the 10 minute entry.
        val i= list_weather.indexOfFirst {
            return@indexOfFirst it.first.toLong() == watchPref.getWeatherRefreshTime()
        }
        val j= if(i<0) 0 else i
        weatherRefrestField.setup(getString(R.string.weather_refresh), getString(R.string.weather_refresh_summary), list_weather, j, false)
        container.addView(weatherRefrestField)
        addSeparator(container)

        /* use celsius option */
        useCelsiusField = SwitcherField(this)
        useCelsiusField.setup(getString(R.string.use_celsius), getString(R.string.use_celsius_summary), watchPref.getUseCelsius())
        container.addView(useCelsiusField)
        addSeparator(container)

        /* show date option */
        showDateField = SwitcherField(this)
        showDateField.setup(getString(R.string.show_date), getString(R.string.show_date_summary), watchPref.getShowDate())
        container.addView(showDateField)
        addSeparator(container)

        /* our awsome look watch faces */
        ourFacebookPageField = LaunchField(this)
        ourFacebookPageField.setup(getString(R.string.discover_more_watch_face), getString(R.string.discover_more_watch_face_summary), object:View.OnClickListener{
            override fun onClick(p0: View?) {
                launchPlayMileTia()
            }
        })
        container.addView(ourFacebookPageField)
        addSeparator(container)

        /* follow us on facebook */
        ourFacebookPageField = LaunchField(this)
        ourFacebookPageField.setup(getString(R.string.follow_fb), getString(R.string.follow_fb_summary), object:View.OnClickListener{
            override fun onClick(p0: View?) {
                launchFacebook()
            }
        })
        container.addView(ourFacebookPageField)
        addSeparator(container)

        /* rate me */
        rateUsField = LaunchField(this)
        // Free users get a purchase entry that opens billing without a toast; pro users get the
        // store rating entry instead.
        if(!watchPref.isProVersion){
            rateUsField.setup(getString(R.string.buy_version), getString(R.string.buy_version_summary), object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    showNeedProVersion(false)
                }
            })
        }else {
            rateUsField.setup(getString(R.string.rate_us), getString(R.string.rate_us_summary), object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    launchRate()
                }
            })

        }
        container.addView(rateUsField)

    }

    /**
     * Each pair is a stored key and a display label. The key is what watchPref and the watch
     * config hold, and the label is what the spinner shows.
     */
    private fun createMiniWidgetList(): ArrayList<Pair<String, String>> {
        val list = ArrayList<Pair<String, String>>()
        list.add(Pair("weather", getString(R.string.mini_widget_weather)))
        list.add(Pair("battery", getString(R.string.mini_widget_wear_battery)))
        list.add(Pair("phone", getString(R.string.mini_widget_phone)))
        list.add(Pair("steps", getString(R.string.mini_widget_steps)))
        list.add(Pair("bpm", getString(R.string.mini_widget_bpm)))
        return list
    }

    /**
     * Opens the app's store page through the market scheme. If no activity handles that scheme, it
     * falls back to the web URL, and a failure of that fallback is not caught.
     */
    fun launchRate() {
        val appPackageName = packageName // getPackageName() from Context or Activity object
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }


    }

    /**
     * Uses the same two-step pattern for the developer page, but every exception is caught and a
     * failed web fallback is ignored.
     */
    private fun launchPlayMileTia() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=000000000000000")))
        } catch (anfe: Exception) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio")))
            } catch (e: Exception) {}
        }
    }

    private fun launchFacebook() {
        try {
            // getPackageInfo throws when this package is not installed, which sends control to the
            // web page branch instead of the app deep link.
            packageManager.getPackageInfo("com.facebook.katana", 0)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")))

        }catch (e:Exception){
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplestudio/")))
            }catch (e:Exception){

            }


        }


    }

    /**
     * Stores the nodes that advertise the capability whenever this listener is notified of a
     * change.
     */
    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {
        mWearNodesWithApp = capabilityInfo.nodes
    }

    /**
     * Asks the NodeClient for connected nodes asynchronously and keeps the list only when the task
     * succeeds. A failed task leaves mAllConnectedNodes unset.
     */
    private fun findAllWearDevices() {
        val wearableList = Wearable.getNodeClient(this).connectedNodes
        wearableList.addOnCompleteListener(object : OnCompleteListener<List<Node>> {
            override fun onComplete(task: Task<List<Node>>) {
                if (task.isSuccessful) {
                    mAllConnectedNodes = task.result
                }
            }
        })
    }

    /**
     * Requests read access to step count and heart rate data for the last signed-in account, then
     * separately requests the activity read scope. Both use the same request code, and the results
     * arrive in onActivityResult.
     */
    private fun connectToGoogleFit() {
        val fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                .build()

        GoogleSignIn.requestPermissions(
                this,
                REQUEST_OAUTH_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(this),
                fitnessOptions)

        GoogleSignIn.requestPermissions(
                this,
                REQUEST_OAUTH_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(this),
                Fitness.SCOPE_ACTIVITY_READ)
    }


    private fun addSeparator(container: LinearLayout) {
        container.addView(SeparatorField(this))
    }

    /**
     * Only an OK result for the fit request code counts as connected. It shows a toast and runs
     * save, which pushes the fit switch state to the watch; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_OAUTH_REQUEST_CODE) {
                Toast.makeText(this, getString(R.string.fit_connect_ok), Toast.LENGTH_SHORT).show()
                save()
            }

        }
    }

    override fun onClick(p0: View?) {
        save()
    }

    /**
     * Reads every field into watchPref, then builds a full PrefConfig from watchPref and sends it
     * to each connected node with updateSettings set. Values are stored first and then read back
     * from watchPref, so the config holds the same values that were just stored.
     */
    private fun save() {
        // Without a nearby node nothing is stored. The UI is rebuilt from the saved values, which
        // resets the on-screen choices, and the method returns.
        if (!mWearableConnected) {
            // Error state.
            Toast.makeText(this, getString(R.string.error_not_connected), Toast.LENGTH_SHORT).show()
            val view = findViewById<LinearLayout>(R.id.main_container)
            setupUI(view)
            return
        }

        Toast.makeText(this, getString(R.string.wearface_apply_running), Toast.LENGTH_SHORT).show()

        // Selections are stored by key, not by position; for example, the 30 minute weather entry
        // stores 1800000.
        watchPref.setSecondsIndicator(smoothField.getSelected().first.toInt())
        watchPref.setTheme(themeChooseField.choosed)
        watchPref.setUseCelsius(useCelsiusField.isEnableSwitch())
        watchPref.setWeatherRefreshTime(weatherRefrestField.getSelected().first.toLong())
        watchPref.setGoogleFitConnected(connectFitField.isEnableSwitch())
        watchPref.setUseReflection(reflectionField.isEnableSwitch())
        watchPref.setShowDate(showDateField.isEnableSwitch())
        watchPref.setSecondsRadarEnabled(useRadarField.isEnableSwitch())

        watchPref.setMiniWidget_1(leftMiniWidgetField.getSelected().first)
        watchPref.setMiniWidget_middle(middleMiniWidgetField.getSelected().first)
        watchPref.setMiniWidget_3(rightMiniWidgetField.getSelected().first)

        val gson = Gson()
        var config = PrefConfig()
        config.seconds = watchPref.getSecondsIndicator()
        config.theme = watchPref.getTheme()
        config.useCelsius = watchPref.getUseCelsius()
        config.weatherRefresh = watchPref.getWeatherRefreshTime()
        config.isConnectedFit = watchPref.getGoogleFitConnected()
        config.useReflection = watchPref.getUseReflection()
        config.showDate = watchPref.getShowDate()
        config.secondsRadarEnabled = watchPref.getSecondsRadarEnabled()

        config.miniWidget_1 = watchPref.getMiniWidget_1()
        config.miniWidget_middle = watchPref.getMiniWidget_middle()
        config.miniWidget_3 = watchPref.getMiniWidget_3()
        config.isPro = watchPref.isProVersion

        // Marks this message as a settings update, a flag that sendPro's pro-only message does not
        // set.
        config.updateSettings = true

        Wearable.MessageApi.addListener(googleApiClient, this)
        if (connectedNode != null) {
            for (node in connectedNode!!) {

                Wearable.MessageApi.sendMessage(googleApiClient, node.id,
                        "/meal", gson.toJson(config).toByteArray())
            }
        }
        // Logs an analytics view-item event naming the theme. Any failure is swallowed so it never
        // blocks applying the settings.
        try {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "applyAppButton")
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "theme: "+config.theme)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params)
        }catch (e:Exception){}

    }

    /**
     * Runs when the client connects. The node query is asynchronous, so connectedNode and
     * mWearableConnected keep their old values until onResult runs.
     */
    override fun onConnected(p0: Bundle?) {
        Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(object : ResultCallback<NodeApi.GetConnectedNodesResult> {
            override fun onResult(result: NodeApi.GetConnectedNodesResult) {
                connectedNode = result.nodes
                // The flag is reset, then ORed over all nodes, so it is true if any node is
                // nearby. For example, one node that is not nearby plus one that is gives true,
                // and an empty list gives false.
                mWearableConnected = false
                for (node: Node in result.nodes) {
                    mWearableConnected = mWearableConnected || node.isNearby
                }



            }
        })
    }


    override fun onMessageReceived(p0: MessageEvent?) {}

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the message listener that sendPro and save register on the current client.
        Wearable.MessageApi.removeListener(googleApiClient, this)
    }

    /**
     * Connection failure and suspension are ignored, so mWearableConnected keeps its last value.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {}

    override fun onConnectionSuspended(p0: Int) {}
}
