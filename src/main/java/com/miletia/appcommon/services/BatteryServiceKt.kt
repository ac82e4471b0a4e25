@file:JvmName("BatteryServiceKt")

package com.miletia.appcommon.services

import com.miletia.appcommon.wear.WearPreferences

/**
 * Shared by all BatteryService instances; -1 means the level is unknown.
 */
internal var batteryPercent: Int = -1
private const val BATTERY_NOTIFY_ID = 1337
internal const val BATTERY_TAG = "ChronosService Battery"
internal var wearPref: WearPreferences? = null
/**
 * Kept apart from FIT_FOREGROUND_ID because both services can be in the foreground together.
 */
internal const val BATTERY_FOREGROUND_ID = 1338
