/*
 * Reads today's step total and the latest heart rate from the fitness history once the task it
 * listens to has finished, stores both on the service, then asks the service to connect to the
 * watch. A failed task reads nothing and only restarts the service's timer when the listener was
 * built to. Both fields are set inside the success callback before connectWatch, so the watch gets
 * the new pair.
 */
package com.miletia.appcommon.services

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.RecordingClient
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Once the step subscription is in place, reads today's steps and the latest heart rate for the
 * account and hands them to the service, which then sends them to the watch.
 */
class GetDataListener(
    private val service: GoogleFitService,
    private val account: GoogleSignInAccount,
    private val timerNeedLaunched: Boolean,
    private val recordingClient: RecordingClient
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (!task.isSuccessful) {
            if (timerNeedLaunched) service.startTimer()
            return
        }
        // Local midnight of today, so a point from yesterday evening falls outside the read range.
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val request = DataReadRequest.Builder()
                .read(DataType.TYPE_STEP_COUNT_DELTA)
                .read(DataType.TYPE_HEART_RATE_BPM)
                .setTimeRange(midnight, System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .build()
        Fitness.getHistoryClient(service, account).readData(request).addOnSuccessListener { response ->
            service.steps = response.getDataSet(DataType.TYPE_STEP_COUNT_DELTA).dataPoints
                    .sumOf { it.getValue(Field.FIELD_STEPS).asInt() }
            // The last point's float is truncated, so 80.7 becomes 80; with no points bpm is -1.
            service.bpm = response.getDataSet(DataType.TYPE_HEART_RATE_BPM).dataPoints
                    .lastOrNull()?.getValue(Field.FIELD_BPM)?.asFloat()?.toInt() ?: -1
            service.connectWatch()
        }
    }
}
