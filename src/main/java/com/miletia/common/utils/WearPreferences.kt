/*
 * Gives typed read and write access to a set of settings kept in one SharedPreferences store, with
 * every key and fallback value taken from PrefConfig. Each getter passes a default, so a key never
 * written returns the PrefConfig default rather than failing. Each setter commits through
 * edit().apply(), which updates the in-memory values at once and writes to disk in the background.
 * Instances from newInstance open the same named store, so a value set through one instance is
 * visible to any other instance in the same process.
 */
package com.miletia.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.miletia.share.PrefConfig

/**
 * Holds no state of its own beyond the injected preferences, so any number of instances over the
 * same store stay consistent.
 */
class WearPreferences(private val preferences: SharedPreferences) {



    /**
     * Each key must always be read with the same type it was written with, because
     * SharedPreferences throws ClassCastException when a stored value has another type.
     */
    fun getShowLogo(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_ENABLE_LOGO, PrefConfig.DEFAULT_ENABLE_LOGO)
    }

    fun setShowLogo(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_ENABLE_LOGO, enable).apply()
    }

    fun isDigi24(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_DIGI_24, PrefConfig.DEFAULT_KEY_DIGI_24)
    }

    fun setDigi24(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_DIGI_24, enable).apply()
    }

    fun getSecondsRadarEnabled(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_SECONDS_RADAR_ENABLED, PrefConfig.DEFAULT_KEY_SECONDS_RADAR_ENABLED)
    }

    fun setSecondsRadarEnabled(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_SECONDS_RADAR_ENABLED, enable).apply()
    }

    /**
     * Stored as a plain Int with no range check, so callers must agree on which numbers are valid.
     */
    fun getSecondsIndicator(): Int {
        return preferences.getInt(PrefConfig.KEY_SECONDS_INDICATOR, PrefConfig.DEFAULT_KEY_SECONDS_INDICATOR)
    }

    fun setSecondsIndicator(value: Int) {
        preferences.edit().putInt(PrefConfig.KEY_SECONDS_INDICATOR, value).apply()
    }

    fun getTheme(): Int {
        return preferences.getInt(PrefConfig.KEY_THEME, PrefConfig.DEFAULT_KEY_THEME)
    }

    fun setTheme(value: Int) {
        preferences.edit().putInt(PrefConfig.KEY_THEME, value).apply()
    }

    fun getPhoneBatteryPercent(): Int {
        return preferences.getInt(PrefConfig.KEY_PHONE_BATTERY, PrefConfig.DEFAULT_KEY_PHONE_BATTERY)
    }

    /**
     * A setter makes no change to the range of its value, so an out-of-range number such as 150 or
     * -1 is stored and later read back as is.
     */
    fun setPhoneBatteryPercent(value: Int) {
        preferences.edit().putInt(PrefConfig.KEY_PHONE_BATTERY, value).apply()
    }

    /**
     * getString is declared nullable, so the !! makes a null result throw NullPointerException
     * instead of returning null; an absent key yields the PrefConfig default.
     */
    fun getMiniWidget_1(): String {
        return preferences.getString(PrefConfig.KEY_HOME_WIDGET_1, PrefConfig.DEFAULT_KEY_HOME_WIDGET_1)!!
    }

    fun setMiniWidget_1(value: String) {
        preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET_1, value).apply()
    }

    fun getMiniWidget_middle(): String {
        return preferences.getString(PrefConfig.KEY_HOME_WIDGET_MIDLE, PrefConfig.DEFAULT_KEY_HOME_WIDGET_MIDLE)!!
    }

    fun setMiniWidget_middle(value: String) {
        preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET_MIDLE, value).apply()
    }

    fun getMiniWidget_3(): String {
        return preferences.getString(PrefConfig.KEY_HOME_WIDGET_3, PrefConfig.DEFAULT_KEY_HOME_WIDGET_3)!!
    }

    fun setMiniWidget_3(value: String) {
        preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET_3, value).apply()
    }

    /**
     * The default is converted with toLong() so it matches the Long that setWeatherRefreshTime
     * stores with putLong.
     */
    fun getWeatherRefreshTime(): Long {
        return preferences.getLong(PrefConfig.KEY_WEATHER_REFRESH_MS, PrefConfig.DEFAULT_KEY_WEATHER_REFRESH_MS.toLong())
    }

    fun setWeatherRefreshTime(value: Long) {
        preferences.edit().putLong(PrefConfig.KEY_WEATHER_REFRESH_MS, value).apply()
    }

    fun getUseCelsius(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_USE_CELSIUS, PrefConfig.DEFAULT_USE_CELSIUS)
    }

    fun setUseCelsius(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_USE_CELSIUS, enable).apply()
    }

    fun getShowDate(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_SHOW_DATE, PrefConfig.DEFAULT_KEY_SHOW_DATE)
    }

    fun setShowDate(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_SHOW_DATE, enable).apply()
    }

    fun getUseReflection(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_USE_REFLECTION, PrefConfig.DEFAULT_KEY_USE_REFLECTION)
    }

    fun setUseReflection(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_USE_REFLECTION, enable).apply()
    }

    fun getGoogleFitConnected(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_GOOGLE_FIT_CONNECTED, PrefConfig.DEFAULT_GOOGLE_FIT_CONNECTED)
    }

    fun setGoogleFitConnected(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_GOOGLE_FIT_CONNECTED, enable).apply()
    }

    fun getStepCount(): Int {
        return preferences.getInt(PrefConfig.KEY_STEP_COUNT, PrefConfig.DEFAULT_KEY_STEP_COUNT)
    }

    fun setStepCount(value: Int) {
        preferences.edit().putInt(PrefConfig.KEY_STEP_COUNT, value).apply()
    }

    fun getBpm(): Int {
        return preferences.getInt(PrefConfig.KEY_BPM, PrefConfig.DEFAULT_KEY_BPM)
    }

    fun setBpm(value: Int) {
        preferences.edit().putInt(PrefConfig.KEY_BPM, value).apply()
    }

    /**
     * Like every getter here, this reads the store each time it is called, so a new value set
     * through setProVersion is seen on the next call without any refresh.
     */
    fun isProVersion(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_PRO_VERSION, PrefConfig.DEFAULT_KEY_PRO_VERSION)
    }

    fun setProVersion(enable: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_PRO_VERSION, enable).apply()
    }

    companion object {
        fun newInstance(context: Context): WearPreferences {
            // MODE_PRIVATE keeps the store readable only by this app.
            val sharedPreferences = context.getSharedPreferences(PrefConfig.NAME, Context.MODE_PRIVATE)
            return WearPreferences(sharedPreferences)
        }
    }
}
