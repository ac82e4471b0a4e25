/*
 * Forwards the received broadcast to BaseWatchApp.startServiceAlarm with the given context; an
 * IllegalStateException from that call is caught and dropped, so that exception never escapes
 * onReceive.
 */
package com.miletia.appcommon.services

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.miletia.chronos.BaseWatchApp

class BootService : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        try {
            BaseWatchApp.startServiceAlarm(context)
        } catch (ex: IllegalStateException) {

        }

    }
}
