package com.miletia.chronos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.miletia.common.utils.WearPreferences
import com.miletia.share.PrefConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()!!

/** What the watch face reads; the phone's own store is the same file in this one process. */
val watchPrefs get() = WearPreferences.newInstance(app)

/**
 * Runs the main looper until it has stayed idle for 50 ms: a GoogleApiClient connects its APIs on
 * a thread of its own, which posts back.
 */
fun idle() {
    var quiet = 0
    while (quiet < 5) {
        val looper = shadowOf(Looper.getMainLooper())
        if (looper.isIdle) quiet++ else quiet = 0.also { looper.idle() }
        Thread.sleep(10)
    }
}

/** Runs the main looper until [done], for work that comes back from another thread. */
fun waitFor(done: () -> Boolean) {
    repeat(100) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** A watch face created and shown, as the host does, linked to the phone once the loopers run. */
fun showWatchFace(): WatchFace.Engine {
    val engine = Robolectric.buildService(WatchFace::class.java).create().get().engine as WatchFace.Engine
    engine.setVisibility(true)
    idle()
    return engine
}

fun launchPhone(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

/** The settings row of the phone screen whose title is [title]. */
fun MainActivity.field(title: String): View {
    val container = findViewById<LinearLayout>(R.id.main_container)
    return (0 until container.childCount).map { container.getChildAt(it) }.first { title in texts(it) }
}

fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A node beside the watch face that keeps every PrefConfig the phone sends it. */
fun probeNode(): List<PrefConfig> {
    val received = mutableListOf<PrefConfig>()
    val client = GoogleApiClient.Builder(app).addApi(Wearable.API).build()
    client.registerConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(bundle: android.os.Bundle?) {
            Wearable.MessageApi.addListener(client, MessageApi.MessageListener {
                received += Gson().fromJson(String(it.data), PrefConfig::class.java)
            })
        }

        override fun onConnectionSuspended(cause: Int) {}
    })
    client.connect()
    idle()
    return received
}

/** One frame of the face, keeping the texts and images that it draws. */
class Frame(engine: WatchFace.Engine) : Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) {
    val texts = mutableListOf<String>()
    val images = mutableListOf<Bitmap>()

    init {
        engine.onDraw(this, Rect(0, 0, 320, 320))
    }

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        texts += text
        super.drawText(text, x, y, paint)
    }

    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
        images += bitmap
        super.drawBitmap(bitmap, src, dst, paint)
    }
}
