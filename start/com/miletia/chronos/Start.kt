/*
 * Runs the whole app once and reports it rather than asserting anything. The weather endpoint,
 * permission, battery level and location are set before the face and phone are created, so their
 * first reads find them. The loopers then run for about a second before the screen is printed row
 * by row and both screens are drawn to files.
 */
package com.miletia.chronos

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.miletia.appcommon.ui.SeparatorField
import com.miletia.appcommon.ui.ThemeChooseField
import com.rm.rmswitch.RMSwitch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import weather.WeatherServer
import java.io.File
import java.nio.file.Paths

/**
 * The start: Robolectric hosts the app. It runs BaseWatchApp, creates the watch face as a watch
 * would on a charged device in Budapest, launches MainActivity as the launcher does, lets the loopers run, then prints what the
 * phone shows and saves both screens as PNGs in target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val weather = WeatherServer.start(Paths.get("stubs/weather/readings.csv"), 0)
        // Set before the face is created so its weather lookup reaches this server.
        weatherEndpoint = weather.endpoint()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Sticky, so whatever registers for battery changes later still reads 80.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80))
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 47.5; longitude = 19.04 })

        val watch = Robolectric.buildService(WatchFace::class.java).create().get()
        watch.engine.setVisibility(true)
        // The package's launch intent opens MainActivity as the launcher would.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // Twenty rounds of idle and a 50 ms sleep give other threads about a second to post back.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        println("Phone: ${activity.findViewById<TextView>(R.id.pro_or_free_tv).text}")
        val container = activity.findViewById<LinearLayout>(R.id.main_container)
        for (i in 0 until container.childCount) {
            val field = container.getChildAt(i)
            // Separator rows carry no setting, so they are not printed.
            if (field !is SeparatorField) println("  " + describe(field))
        }
        // Only a dialog still on screen is printed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("Dialog: " + describe(it.window!!.decorView)) }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }

        File("target").mkdirs()
        val phone = activity.window.decorView
        // The phone's window is drawn into a bitmap of its laid-out size.
        save(Bitmap.createBitmap(phone.width, phone.height, Bitmap.Config.ARGB_8888).also { phone.draw(Canvas(it)) }, "target/phone.png")
        save(watch.engine.drawFrame(), "target/watch.png")
        println("Saved target/phone.png and target/watch.png")
        weather.stop()
    }

    /**
     * A theme index of 0 prints as "Theme: 1"; blank children are dropped and the rest joined with
     * " | ".
     */
    private fun describe(view: View): String = when (view) {
        is ThemeChooseField -> "Theme: ${view.choosed + 1}"
        is RMSwitch -> if (view.isChecked) "[on]" else "[off]"
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).map { describe(view.getChildAt(it)) }.filter { it.isNotBlank() }.joinToString(" | ")
        else -> ""
    }

    private fun save(bitmap: Bitmap, path: String) {
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream even on
        // failure.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
