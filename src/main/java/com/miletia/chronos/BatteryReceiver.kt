/*
 * Stores the battery level extra from each battery broadcast in the engine, or -1 when the intent
 * lacks it.
 */
package com.miletia.chronos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

class BatteryReceiver(private val engine: WatchFace.Engine) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        engine.batteryPercent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    }
}
