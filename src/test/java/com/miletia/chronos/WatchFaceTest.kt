/*
 * Robolectric checks of what the watch face draws. They cover each theme's background and ambient
 * black, the second hand and date following the settings, the battery broadcast, and the weather
 * for the last or next known location in either unit. Settings are written before or while a face
 * is shown, and frames are drawn on demand.
 */
package com.miletia.chronos

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import com.miletia.common.utils.ThemeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import weather.WeatherServer
import java.nio.file.Paths
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchFaceTest {

    private fun decode(id: Int): Bitmap = BitmapFactory.decodeResource(app.resources, id)

    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    private fun place(latitude: Double, longitude: Double) =
            Location(LocationManager.NETWORK_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude }

    @Test
    fun everyThemeDrawsItsBackgroundAndAmbientModeDrawsNoColour() {
        // With radar and reflection off and seconds indicator 2, the probed pixel shows only the
        // background.
        watchPrefs.run { setSecondsIndicator(2); setSecondsRadarEnabled(false); setUseReflection(false) }
        for (theme in 0..5) {
            watchPrefs.setTheme(theme)
            val watch = showWatchFace()
            val frame = watch.drawFrame()
            // Below the centre, past the hands' reach and inside the indicators.
            val x = frame.width / 2
            // On a 320 wide frame this probes (160, 294); the same proportions on the background
            // resource let pixels compare though the sizes differ.
            val y = frame.height / 2 + frame.width * 42 / 100
            val background = decode(ThemeConfig(app, theme).bgRsc)
            val expected = background.getPixel(background.width / 2, background.height / 2 + background.width * 42 / 100)
            assertEquals("theme $theme", expected, frame.getPixel(x, y))

            watch.setAmbientMode(true)
            assertEquals(Color.BLACK, watch.drawFrame().getPixel(x, y))
            // Each theme's face is destroyed before the next is shown.
            watch.watchFace.onDestroy()
        }
    }

    @Test
    fun theFaceShowsTheSecondHandDateAndReflectionAsSet() {
        val secondHand = decode(ThemeConfig(app, 0).secRsc)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR).also { sensors.addSensor(it) }
        watchPrefs.run { setSecondsIndicator(2); setShowDate(false) }
        val watch = showWatchFace()
        var frame = Frame(watch)
        assertFalse(frame.images.any { it.sameAs(secondHand) })
        // Indicator 2 draws no second hand, and with the date off only three placeholder texts
        // remain.
        assertEquals(listOf("--", "--", "--"), frame.texts)

        watchPrefs.run { setSecondsIndicator(1); setShowDate(true) }
        // The same face, redrawn, follows the changed settings: indicator 1 draws the second hand
        // and the date adds a fourth text.
        frame = Frame(watch)
        assertTrue(frame.images.any { it.sameAs(secondHand) })
        assertEquals(4, frame.texts.size)

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, floatArrayOf(0.5f, 0f, 0f, 1f)).build())
        // One rotation event of (0.5, 0, 0, 1) must leave the sum at 1.5.
        assertEquals(1.5f, watch.rotationSum)
        watch.setAmbientMode(true)
        // Ambient mode hides the second hand.
        assertFalse(Frame(watch).images.any { it.sameAs(secondHand) })
    }

    @Test
    fun theBatteryBroadcastSetsTheWatchBatteryWidget() {
        val watch = showWatchFace()
        // A plain broadcast sent while the face is shown reaches it.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77))
        idle()
        assertTrue("77%" in Frame(watch).texts)
    }

    @Test
    fun theWeatherOfTheLastLocationShowsInCelsiusOrFahrenheit() {
        val weather = WeatherServer.start(Paths.get("stubs/weather/readings.csv"), 0)
        // The face fetches its weather from this server's endpoint.
        weatherEndpoint = weather.endpoint()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        locations.simulateLocation(place(47.5, 19.0))
        // A one minute refresh time lets the later one minute idle trigger a new fetch.
        watchPrefs.run { setSecondsIndicator(1); setWeatherRefreshTime(60_000) }
        val watch = showWatchFace()
        waitFor { "15°C" in Frame(watch).texts }

        watchPrefs.setUseCelsius(false)
        // Switching units takes effect on the next frame, with no new fetch.
        assertTrue("58°F" in Frame(watch).texts)

        // Ambient mode coming and going keeps the refresh, which looks up where the watch is now.
        watch.setAmbientMode(true)
        watch.setAmbientMode(false)
        locations.simulateLocation(place(35.7, 139.7))
        // Advancing the clock one minute runs the refresh, which reads the new location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        waitFor { "67°F" in Frame(watch).texts }
        weather.stop()
    }

    @Test
    fun withNoLastLocationTheFaceAsksForAFreshOne() {
        val weather = WeatherServer.start(Paths.get("stubs/weather/readings.csv"), 0)
        weatherEndpoint = weather.endpoint()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val watch = showWatchFace()
        // With no location yet the weather stays a placeholder until one arrives.
        assertTrue("--" in Frame(watch).texts)

        locations.simulateLocation(place(35.7, 139.7))
        waitFor { "19°C" in Frame(watch).texts }
        weather.stop()
    }
}
