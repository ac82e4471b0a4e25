/*
 * Robolectric checks of the battery alarm, BatteryService and GoogleFitService. Each test starts
 * the service directly, lets the main looper run, then checks the shared watch preferences, the
 * texts the face draws, and which service was started next or whether the service stopped itself.
 */
package com.miletia.appcommon.services

import android.app.AlarmManager
import android.content.Intent
import android.os.BatteryManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.miletia.chronos.Frame
import com.miletia.chronos.app
import com.miletia.chronos.idle
import com.miletia.chronos.launchPhone
import com.miletia.chronos.showWatchFace
import com.miletia.chronos.watchPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServicesTest {

    /**
     * Looked up on each use, so it reads the current AlarmManager's shadow.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * A sticky broadcast stays available to a receiver registered later; a null level sends the
     * intent with no level extra.
     */
    private fun batteryLevel(level: Int?) =
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).apply { if (level != null) putExtra(BatteryManager.EXTRA_LEVEL, level) })

    @Test
    fun resumeAndBootScheduleTheAlarmThatStartsBatteryService() {
        launchPhone()
        // Opening the phone schedules one alarm; it is cleared so the boot broadcast must schedule
        // its own.
        assertEquals(1, alarms.scheduledAlarms.size)
        alarms.scheduledAlarms.clear()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()

        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval)
        // Firing the alarm's operation must start BatteryService.
        alarm.operation!!.send()
        assertEquals(BatteryService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun batteryServiceSendsThePhoneBatteryAndStartsFit() {
        val watch = showWatchFace()
        watchPrefs.setGoogleFitConnected(true)
        batteryLevel(42)
        val service = Robolectric.buildService(BatteryService::class.java).create().get()
        idle()

        assertEquals(42, watchPrefs.getPhoneBatteryPercent())
        // The level reaches the face drawn as a percent text.
        assertTrue("42%" in Frame(watch).texts)
        assertEquals(GoogleFitService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun batteryServiceWithAnUnknownLevelSendsNothing() {
        showWatchFace()
        batteryLevel(null)
        val service = Robolectric.buildService(BatteryService::class.java).create().get()
        idle()

        // With no level extra the stored percent stays -1 and no Fit service is started.
        assertEquals(-1, watchPrefs.getPhoneBatteryPercent())
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun googleFitServiceSendsTodaysStepsAndTheLatestHeartRate() {
        val account = GoogleSignIn.getAccountForExtension(app, FitnessOptions.builder().build())
        val now = System.currentTimeMillis()
        val steps = DataSet.create(DataType.TYPE_STEP_COUNT_DELTA)
        // Of the three step points, the one from a day ago lies before midnight, so only 1200 and
        // 300 count, giving 1500.
        steps.add(steps.createDataPoint().setTimestamp(now - 60_000, TimeUnit.MILLISECONDS).setIntValues(1200))
        steps.add(steps.createDataPoint().setTimestamp(now - 1_000, TimeUnit.MILLISECONDS).setIntValues(300))
        steps.add(steps.createDataPoint().setTimestamp(now - TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS).setIntValues(9999))
        val heart = DataSet.create(DataType.TYPE_HEART_RATE_BPM)
        // The 80 reading is newer but inserted first, so 80 shows the newest reading is picked,
        // not the last inserted.
        heart.add(heart.createDataPoint().setTimestamp(now - 1_000, TimeUnit.MILLISECONDS).setFloatValues(80f))
        heart.add(heart.createDataPoint().setTimestamp(now - 60_000, TimeUnit.MILLISECONDS).setFloatValues(64f))
        Fitness.getHistoryClient(app, account).insertData(steps)
        Fitness.getHistoryClient(app, account).insertData(heart)
        val watch = showWatchFace()
        // These widgets make the face draw the step and heart rate values.
        watchPrefs.run { setGoogleFitConnected(true); setMiniWidget_1("steps"); setMiniWidget_3("bpm") }
        val service = Robolectric.buildService(GoogleFitService::class.java).create().get()
        idle()

        assertEquals(1500, watchPrefs.getStepCount())
        assertEquals(80, watchPrefs.getBpm())
        assertTrue(Frame(watch).texts.containsAll(listOf("1500", "80")))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun googleFitServiceWithoutFitStopsAtOnce() {
        showWatchFace()
        val service = Robolectric.buildService(GoogleFitService::class.java).create().get()
        idle()

        assertTrue(shadowOf(service).isStoppedBySelf)
        // Without Fit connected, the step count keeps its unset value of -1.
        assertEquals(-1, watchPrefs.getStepCount())
    }
}
