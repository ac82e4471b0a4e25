/*
 * Draws an analog watch face and keeps the data it shows current. The engine decodes a theme's
 * bitmaps, tints the hands with colours sampled from the background, and in onDraw layers
 * background, date, three mini widgets, seconds radar, hands, centre cap and a tilt-driven
 * reflection. One main-looper handler repaints every second or every 10 ms while visible and
 * interactive, and a second reruns the weather lookup on the stored interval. Listener classes
 * write battery, rotation, palette and location results into engine fields, while phone settings
 * arrive as JSON messages and go into the preferences each frame reads.
 */
package com.miletia.chronos

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.graphics.Palette
import android.support.wearable.watchface.CanvasWatchFaceService
import android.util.Log
import android.view.SurfaceHolder
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.miletia.common.utils.ThemeConfig
import com.miletia.common.utils.UtilHelper
import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.roundToInt

private const val TAG = "chronos"
private const val TAGSENSOR = "tagsensor"
private const val TAGWEATHER = "flatweather"

/**
 * Updates rate in milliseconds for interactive mode. We update once a second to advance the
 * second hand.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Frame interval used when the seconds indicator setting is 0, giving a sweeping second hand.
 */
private const val INTERACTIVE_UPDATE_RATE_MS_SMOOTH = 10

/**
 * Handler message id for updating the time periodically in interactive mode.
 */
private const val MSG_UPDATE_TIME = 0

private const val HOUR_STROKE_WIDTH = 7f
private const val MINUTE_STROKE_WIDTH = HOUR_STROKE_WIDTH

private const val SECOND_TICK_STROKE_WIDTH = 2f

/**
 * Blur radius of the hands' shadow layer in pixels, with zero offset so the glow falls evenly
 * around each hand.
 */
private const val SHADOW_RADIUS = 6f
/**
 * Taken as pixels rather than dp, so the cap covers a larger share of a smaller screen.
 */
private const val CENTER_GAP_AND_CIRCLE_RADIUS = 74f

/**
 * Where the weather lookup goes: a setting, which the start and the tests point at the weather
 * stand-in on this machine.
 */
var weatherEndpoint = "https://api.openweathermap.org/data/2.5"

class WatchFace : CanvasWatchFaceService() {

    override fun onCreateEngine(): Engine = Engine()

    inner class Engine : CanvasWatchFaceService.Engine(), GoogleApiClient.ConnectionCallbacks,
            MessageApi.MessageListener {

        val watchFace: WatchFace = this@WatchFace
        // -1 until BatteryReceiver stores a level; valueText shows any negative value as --.
        var batteryPercent = -1
        var rotationSum = 1f
        // These start as app colours; PaletteListener replaces all three once the palette is ready
        // and then rebuilds the paints.
        var mWatchHandColor = ContextCompat.getColor(watchFace, R.color.watch_face_bg_secondary)
        var mWatchHandHighlightColor = ContextCompat.getColor(watchFace, R.color.watch_face_second)
        var mWatchHandShadowColor = Color.BLACK

        private val prefs = WearPreferences.newInstance(watchFace)
        private val calendar = Calendar.getInstance()
        private val dateFormat = SimpleDateFormat("EEE d", Locale.getDefault())
        // Delivers its messages to handleUpdateTime on the main thread, which drives the redraw
        // loop.
        private val handler = Handler(Looper.getMainLooper(), ::handleUpdateTime)
        /** The weather's own: removeMessages(MSG_UPDATE_TIME) would also drop runnables, whose what is 0. */
        private val weatherHandler = Handler(Looper.getMainLooper())
        // Reposted by lookUpWeather itself, so the single post in onCreate keeps the weather loop
        // running.
        private val updateWeather = Runnable { lookUpWeather() }
        private val batteryReceiver = BatteryReceiver(this)
        private val sensorListener = SensorListener(this)
        private val sensorManager = watchFace.getSystemService(SENSOR_SERVICE) as SensorManager
        private val locationManager = watchFace.getSystemService(LOCATION_SERVICE) as LocationManager
        // Connected while visible and disconnected when hidden; its connection callbacks come back
        // to this engine.
        private val googleApiClient = GoogleApiClient.Builder(watchFace)
                .addConnectionCallbacks(this)
                .addApi(Wearable.API)
                .build()

        private val bitmapPaint = Paint().apply { isFilterBitmap = true }
        private val hourPaint = Paint().apply { isFilterBitmap = true }
        private val minutePaint = Paint().apply { isFilterBitmap = true }
        private val secondPaint = Paint().apply { isFilterBitmap = true }
        private val textPaint = Paint().apply { isAntiAlias = true; color = Color.WHITE; textAlign = Paint.Align.CENTER }

        // Set by loadTheme, which onCreate calls before any frame is drawn; reading one earlier
        // throws.
        private lateinit var theme: ThemeConfig
        private lateinit var background: Bitmap
        private lateinit var radar: Bitmap
        private lateinit var indicators: Bitmap
        private lateinit var origo: Bitmap
        private lateinit var hourHand: Bitmap
        private lateinit var minuteHand: Bitmap
        private lateinit var secondHand: Bitmap
        private lateinit var hourAmbientHand: Bitmap
        private lateinit var minuteAmbientHand: Bitmap

        /** The last temperature that the weather service gave, in Celsius. */
        private var temperatureCelsius: Double? = null

        override fun onCreate(holder: SurfaceHolder?) {
            super.onCreate(holder)
            // Loads the bitmaps before the first frame and starts palette generation, whose
            // colours arrive later through PaletteListener.
            loadTheme()
            updateWatchHandStyle()
            watchFace.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // Runs the first weather lookup right away; later ones follow from lookUpWeather's own
            // repost.
            weatherHandler.post(updateWeather)
        }

        override fun onDestroy() {
            // Stops both loops before anything else, so no redraw or lookup runs on a destroyed
            // engine.
            handler.removeCallbacksAndMessages(null)
            weatherHandler.removeCallbacksAndMessages(null)
            watchFace.unregisterReceiver(batteryReceiver)
            sensorManager.unregisterListener(sensorListener)
            googleApiClient.disconnect()
            super.onDestroy()
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // In ambient mode the handler loop is stopped, so this minute tick is what advances
            // the hands.
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            // Plain hands in ambient mode, tinted and shadowed ones otherwise; updateTimer then
            // starts or stops the fast loop to match.
            updateWatchHandStyle()
            updateTimer()
            invalidate()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                // Connecting leads to onConnected, which adds the message listener, so phone
                // messages are only taken while visible.
                googleApiClient.connect()
                val rotation = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
                if (rotation != null) {
                    sensorManager.registerListener(sensorListener, rotation, SensorManager.SENSOR_DELAY_UI)
                } else {
                    Log.d(TAGSENSOR, "no rotation sensor, the reflection stays still")
                }
                invalidate()
            } else {
                Wearable.MessageApi.removeListener(googleApiClient, this)
                googleApiClient.disconnect()
                sensorManager.unregisterListener(sensorListener)
            }
            updateTimer()
        }

        override fun onConnected(bundle: Bundle?) {
            Wearable.MessageApi.addListener(googleApiClient, this)
        }

        override fun onConnectionSuspended(cause: Int) {
        }

        /**
         * Stores what the phone sends: every setting when updateSettings is set, the phone battery,
         * steps and bpm when known, and the pro flag.
         */
        override fun onMessageReceived(messageEvent: MessageEvent) {
            // Only this path carries settings; messages on any other path are ignored.
            if (messageEvent.path != "/meal") return
            // The payload is JSON text, decoded from the bytes as UTF-8.
            val config = Gson().fromJson(String(messageEvent.data), PrefConfig::class.java)
            Log.d(TAG, "settings from the phone, updateSettings ${config.updateSettings}")
            // Without updateSettings the stored settings and theme stay as they are, and only the
            // values below are taken.
            if (config.updateSettings) {
                prefs.setTheme(config.theme)
                prefs.setSecondsIndicator(config.seconds)
                prefs.setUseCelsius(config.useCelsius)
                prefs.setWeatherRefreshTime(config.weatherRefresh)
                prefs.setGoogleFitConnected(config.isConnectedFit)
                prefs.setUseReflection(config.useReflection)
                prefs.setShowDate(config.showDate)
                prefs.setSecondsRadarEnabled(config.secondsRadarEnabled)
                prefs.setDigi24(config.isDigi24)
                prefs.setShowLogo(config.showLogo)
                prefs.setMiniWidget_1(config.miniWidget_1)
                prefs.setMiniWidget_middle(config.miniWidget_middle)
                prefs.setMiniWidget_3(config.miniWidget_3)
                // Rebuilds the bitmaps and palette, since the theme number may have changed.
                loadTheme()
            }
            // A field equal to its PrefConfig default leaves the stored value alone, so a message
            // without a phone battery reading keeps the last one shown.
            if (config.phoneBattery != PrefConfig.DEFAULT_KEY_PHONE_BATTERY) prefs.setPhoneBatteryPercent(config.phoneBattery)
            if (config.steps != PrefConfig.DEFAULT_KEY_STEP_COUNT) prefs.setStepCount(config.steps)
            if (config.bpm != PrefConfig.DEFAULT_KEY_BPM) prefs.setBpm(config.bpm)
            prefs.setProVersion(config.isPro)
            // Restarts the redraw loop, so a changed seconds-indicator rate applies from the next
            // frame, then redraws.
            updateTimer()
            invalidate()
        }

        /** Applies the palette's colours and shadow to the hands; plain in ambient mode. */
        fun updateWatchHandStyle() {
            for ((paint, color) in listOf(hourPaint to mWatchHandColor, minutePaint to mWatchHandColor,
                    secondPaint to mWatchHandHighlightColor)) {
                if (isInAmbientMode) {
                    paint.colorFilter = null
                    paint.clearShadowLayer()
                } else {
                    // MULTIPLY keeps dark pixels dark and turns white ones into the palette
                    // colour.
                    paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
                    paint.setShadowLayer(SHADOW_RADIUS, 0f, 0f, mWatchHandShadowColor)
                }
            }
        }

        /** Asks the platform for one fresh location, then looks up its weather. */
        fun requestLocation() {
            // Asks only the network provider; the callback runs on the main looper and goes
            // straight to the weather lookup.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                    { location -> getWeatherByLocation(location) }, Looper.getMainLooper())
        }

        /** Asks the weather service off the main thread and shows the temperature it gives. */
        fun getWeatherByLocation(location: Location) {
            // units=metric makes the reply's temperature Celsius, which weatherText converts to
            // Fahrenheit when asked.
            val url = URL("$weatherEndpoint/weather?lat=${location.latitude}&lon=${location.longitude}" +
                    "&units=metric&appid=${PrefConfig.WEATHER_API_KEY}")
            thread {
                try {
                    val weather = JsonParser.parseString(url.readText()).asJsonObject
                    val celsius = weather.getAsJsonObject("main").get("temp").asDouble
                    // Hands the value back to the main looper, so temperatureCelsius is only
                    // written there and invalidate runs on it.
                    weatherHandler.post {
                        temperatureCelsius = celsius
                        invalidate()
                    }
                } catch (e: IOException) {
                    Log.w(TAGWEATHER, "weather lookup failed", e)
                }
            }
        }

        private fun lookUpWeather() {
            // The task's value goes to LocationSuccessListener; if reading the last location
            // throws, the task fails and FailureListener asks for a fresh one.
            Tasks.call { locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) }
                    .addOnSuccessListener(LocationSuccessListener(this))
                    .addOnFailureListener(FailureListener(this))
            // Scheduled at once rather than after the lookup, so a failed lookup does not end the
            // loop; postDelayed takes the refresh time as milliseconds.
            weatherHandler.postDelayed(updateWeather, prefs.getWeatherRefreshTime())
        }

        private fun loadTheme() {
            // A new ThemeConfig on each load, which decodes its own ambient centre, reflection and
            // icons.
            theme = ThemeConfig(watchFace, prefs.getTheme())
            background = decode(theme.bgRsc)
            radar = decode(theme.radarRsc)
            indicators = decode(theme.indicatorsRsc)
            origo = decode(theme.origoRsc)
            hourHand = decode(theme.hourRsc)
            minuteHand = decode(theme.minRsc)
            secondHand = decode(theme.secRsc)
            hourAmbientHand = decode(theme.hourAmibentRsc)
            minuteAmbientHand = decode(theme.minAmibentRsc)
            // Sampling runs asynchronously; until PaletteListener fires, the hands keep their
            // current colours.
            Palette.from(background).generate(PaletteListener(this))
        }

        private fun decode(id: Int): Bitmap = BitmapFactory.decodeResource(watchFace.resources, id)

        // Setting 0 means a sweeping hand at 10 ms per frame; any other value ticks once a second.
        private fun updateRate(): Int =
                if (prefs.getSecondsIndicator() == 0) INTERACTIVE_UPDATE_RATE_MS_SMOOTH else INTERACTIVE_UPDATE_RATE_MS

        private fun updateTimer() {
            // Dropping pending ticks first keeps a single loop, however often this is called.
            handler.removeMessages(MSG_UPDATE_TIME)
            if (isVisible && !isInAmbientMode) {
                handler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }

        private fun handleUpdateTime(message: Message): Boolean {
            if (message.what != MSG_UPDATE_TIME) return false
            invalidate()
            if (isVisible && !isInAmbientMode) {
                val rate = updateRate()
                // Waits until the next multiple of the rate: at 1000 ms, with currentTimeMillis
                // ending in 350, the delay is 650 ms, so ticks land on whole seconds.
                handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, rate - System.currentTimeMillis() % rate)
            }
            return true
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            calendar.timeInMillis = System.currentTimeMillis()
            val width = bounds.width()
            val centerX = bounds.exactCenterX()
            val centerY = bounds.exactCenterY()
            val face = RectF(bounds)
            val ambient = isInAmbientMode
            textPaint.textSize = UtilHelper.getDpByPercent(6, width)

            if (ambient) canvas.drawColor(Color.BLACK) else canvas.drawBitmap(background, null, face, bitmapPaint)
            canvas.drawBitmap(indicators, null, face, bitmapPaint)
            if (prefs.getShowDate()) {
                canvas.drawText(dateFormat.format(calendar.time), centerX, centerY - UtilHelper.getDpByPercent(20, width), textPaint)
            }
            if (!ambient) {
                // Widgets sit 25% of the width left of, below and right of centre, e.g. 100 px
                // away on a 400 px face.
                val offset = UtilHelper.getDpByPercent(25, width)
                drawMiniWidget(canvas, prefs.getMiniWidget_1(), centerX - offset, centerY, width)
                drawMiniWidget(canvas, prefs.getMiniWidget_middle(), centerX, centerY + offset, width)
                drawMiniWidget(canvas, prefs.getMiniWidget_3(), centerX + offset, centerY, width)
            }

            val smooth = prefs.getSecondsIndicator() == 0
            // Smooth mode adds the fraction of a second: at 12.750 s, seconds is 12.75 and the
            // hand sits at 76.5 degrees.
            val seconds = calendar.get(Calendar.SECOND) + if (smooth) calendar.get(Calendar.MILLISECOND) / 1000f else 0f
            val minutes = calendar.get(Calendar.MINUTE) + seconds / 60f
            // Calendar.HOUR runs 0 to 11, so hours times 30 gives one turn per 12 hours: at 3:30,
            // hours is 3.5 and the hand is at 105 degrees.
            val hours = calendar.get(Calendar.HOUR) + minutes / 60f
            if (!ambient && prefs.getSecondsRadarEnabled()) {
                canvas.save()
                canvas.rotate(seconds * 6f, centerX, centerY)
                canvas.drawBitmap(radar, null, face, bitmapPaint)
                canvas.restore()
            }
            drawHand(canvas, if (ambient) hourAmbientHand else hourHand, hours * 30f, 25, HOUR_STROKE_WIDTH, hourPaint, bounds)
            drawHand(canvas, if (ambient) minuteAmbientHand else minuteHand, minutes * 6f, 38, MINUTE_STROKE_WIDTH, minutePaint, bounds)
            // Seconds indicator 2 hides the second hand, and ambient mode hides it too.
            if (!ambient && prefs.getSecondsIndicator() != 2) {
                drawHand(canvas, secondHand, seconds * 6f, 44, SECOND_TICK_STROKE_WIDTH, secondPaint, bounds)
            }
            // The origo covers the hands' centre, CENTER_GAP_AND_CIRCLE_RADIUS across.
            val origoRadius = CENTER_GAP_AND_CIRCLE_RADIUS / 2
            canvas.drawBitmap(if (ambient) theme.origoAmbient else origo, null,
                    RectF(centerX - origoRadius, centerY - origoRadius, centerX + origoRadius, centerY + origoRadius), bitmapPaint)
            if (!ambient && prefs.getUseReflection()) {
                // The reflection slides with the wrist's tilt: rotationSum runs from 0 to 2.
                val shift = (rotationSum - 1) * centerX
                // On a 400 px face, rotationSum 1.5 shifts the top-half strip 100 px right, and 0
                // shifts it 200 px left.
                canvas.drawBitmap(theme.minReflectionBitmap, null, RectF(shift, 0f, width + shift, centerY), bitmapPaint)
            }
        }

        private fun drawHand(canvas: Canvas, hand: Bitmap, rotation: Float, lengthPercent: Int, strokeWidth: Float,
                             paint: Paint, bounds: Rect) {
            val centerX = bounds.exactCenterX()
            val centerY = bounds.exactCenterY()
            // Length from the centre as a share of the width, e.g. 25% of 400 px is 100 px.
            val length = UtilHelper.getDpByPercent(lengthPercent, bounds.width())
            // The stroke dp is turned into pixels and halved: 7 dp at density 2 gives 14.5 px, so
            // 7.25 px each side.
            val halfWidth = UtilHelper.convertDipToPixels(strokeWidth.toInt(), watchFace) / 2
            canvas.save()
            canvas.rotate(rotation, centerX, centerY)
            // The bitmap fills a strip from the centre up toward 12, and the canvas rotation then
            // turns it to its angle.
            canvas.drawBitmap(hand, null, RectF(centerX - halfWidth, centerY - length, centerX + halfWidth, centerY), paint)
            canvas.restore()
        }

        private fun drawMiniWidget(canvas: Canvas, type: String, x: Float, y: Float, width: Int) {
            // An unknown widget key returns here, drawing nothing in that slot.
            val (icon, text) = when (type) {
                PrefConfig.WidgetTypes.WEATHER.key -> null to weatherText()
                PrefConfig.WidgetTypes.BATTERY.key -> theme.batteryWatchIcon to valueText(batteryPercent, "%")
                PrefConfig.WidgetTypes.PHONE_BATTERY.key -> theme.batteryMobileIcon to valueText(prefs.getPhoneBatteryPercent(), "%")
                PrefConfig.WidgetTypes.STEPS.key -> theme.stepCountIcon to valueText(prefs.getStepCount(), "")
                PrefConfig.WidgetTypes.BPM.key -> theme.heartRateIcon to valueText(prefs.getBpm(), "")
                else -> return
            }
            val iconSize = UtilHelper.getDpByPercent(8, width)
            if (icon != null) {
                // The icon, a square 8% of the width across, sits above the anchor point; the text
                // goes one text size below it.
                canvas.drawBitmap(icon, null, RectF(x - iconSize / 2, y - iconSize, x + iconSize / 2, y), bitmapPaint)
            }
            canvas.drawText(text, x, y + textPaint.textSize, textPaint)
        }

        // Negative values mean no reading: valueText(-1, "%") gives --, and valueText(85, "%")
        // gives 85%.
        private fun valueText(value: Int, unit: String) = if (value < 0) "--" else "$value$unit"

        private fun weatherText(): String {
            val celsius = temperatureCelsius ?: return "--"
            // Fahrenheit is derived from the stored Celsius: 20.4 shows as 20°C, or 68.72 rounded
            // to 69°F.
            return if (prefs.getUseCelsius()) "${celsius.roundToInt()}°C" else "${(celsius * 9 / 5 + 32).roundToInt()}°F"
        }
    }
}
