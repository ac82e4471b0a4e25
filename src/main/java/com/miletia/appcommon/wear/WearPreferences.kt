/*
 * Provides typed accessors for the watch app's settings, all kept in one SharedPreferences file.
 * newInstance opens that file through the BaseWatchApp singleton in private mode, while the
 * constructor accepts any SharedPreferences. Each getter reads its PrefConfig key and falls back
 * to the matching PrefConfig default when the key was never written. Each setter writes with
 * apply, which updates the in-memory values at once and saves to disk in the background. A getter
 * and setter pair must use the same key and value type, because reading a key as a different type
 * than it was stored with throws.
 */
package com.miletia.appcommon.wear

import android.content.Context
import android.content.SharedPreferences

import com.miletia.chronos.BaseWatchApp
import com.miletia.share.PrefConfig

class WearPreferences(private val preferences: SharedPreferences) {

    companion object {

        /**
         * Requires BaseWatchApp.getInstance() to return the application, so call it only after the
         * application object exists. Every call wraps the same file named by PrefConfig.NAME.
         */
        fun newInstance(): WearPreferences {
            return WearPreferences(
                    BaseWatchApp.getInstance().getSharedPreferences(PrefConfig.NAME, Context.MODE_PRIVATE)
            )
        }
    }

    /**
     * Unlike the other settings, this one is exposed as a property. A read straight after a set
     * sees the new value, because apply updates memory synchronously.
     */
    var isProVersion: Boolean
        get() = preferences.getBoolean(PrefConfig.KEY_PRO_VERSION, PrefConfig.DEFAULT_KEY_PRO_VERSION)
        set(value) = preferences.edit().putBoolean(PrefConfig.KEY_PRO_VERSION, value).apply()

    // seconds radar
    fun getSecondsRadarEnabled(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_SECONDS_RADAR_ENABLED, PrefConfig.DEFAULT_KEY_SECONDS_RADAR_ENABLED)
    }

    fun setSecondsRadarEnabled(value: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_SECONDS_RADAR_ENABLED, value).apply()
    }

    // Widgets

    fun setMiniWidget_1(value: String) {
        preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET_1, value).apply()
    }

    fun getMiniWidget_1(): String {
        // getString returns the stored string or the default, and !! turns the result into a
        // non-null String. The three widget slots are separate keys.
        return preferences.getString(PrefConfig.KEY_HOME_WIDGET_1, PrefConfig.DEFAULT_KEY_HOME_WIDGET_1)!!
    }

    fun setMiniWidget_middle(value: String) {
        preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET_MIDLE, value).apply()
    }

    fun getMiniWidget_middle(): String {
        return preferences.getString(PrefConfig.KEY_HOME_WIDGET_MIDLE, PrefConfig.DEFAULT_KEY_HOME_WIDGET_MIDLE)!!
    }

    fun setMiniWidget_3(value: String) {
        preferences.edit().putString(PrefConfig.KEY_HOME_WIDGET_3, value).apply()
    }

    fun getMiniWidget_3(): String {
        return preferences.getString(PrefConfig.KEY_HOME_WIDGET_3, PrefConfig.DEFAULT_KEY_HOME_WIDGET_3)!!
    }

    // Google fit

    fun setGoogleFitConnected(value: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_GOOGLE_FIT_CONNECTED, value).apply()
    }

    fun getGoogleFitConnected(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_GOOGLE_FIT_CONNECTED, PrefConfig.DEFAULT_GOOGLE_FIT_CONNECTED)
    }

    // date

    fun setShowDate(value: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_SHOW_DATE, value).apply()
    }

    fun getShowDate(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_SHOW_DATE, PrefConfig.DEFAULT_KEY_SHOW_DATE)
    }

    // use celsius

    fun setUseCelsius(value: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_USE_CELSIUS, value).apply()
    }

    fun getUseCelsius(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_USE_CELSIUS, PrefConfig.DEFAULT_USE_CELSIUS)
    }

    // weather refresh time

    fun setWeatherRefreshTime(millis: Long) {
        preferences.edit().putLong(PrefConfig.KEY_WEATHER_REFRESH_MS, millis).apply()
    }

    fun getWeatherRefreshTime(): Long {
        // getLong needs a Long default, so the PrefConfig default is converted with toLong. The
        // value is stored in milliseconds, as the setter's parameter name says.
        return preferences.getLong(PrefConfig.KEY_WEATHER_REFRESH_MS, PrefConfig.DEFAULT_KEY_WEATHER_REFRESH_MS.toLong())
    }

    // theme

    fun setTheme(themeId: Int) {
        // Any Int is stored as given, with no range check.
        preferences.edit().putInt(PrefConfig.KEY_THEME, themeId).apply()
    }

    fun getTheme(): Int {
        return preferences.getInt(PrefConfig.KEY_THEME, PrefConfig.DEFAULT_KEY_THEME)
    }

    fun setDigi24(value: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_DIGI_24, value).apply()
    }

    fun isDigi24(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_DIGI_24, PrefConfig.DEFAULT_KEY_DIGI_24)
    }

    fun getShowLogo(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_ENABLE_LOGO, PrefConfig.DEFAULT_ENABLE_LOGO)
    }

    fun setShowLogo(value: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_ENABLE_LOGO, value).apply()
    }

    fun setSecondsIndicator(value: Int) {
        preferences.edit().putInt(PrefConfig.KEY_SECONDS_INDICATOR, value).apply()
    }

    fun getSecondsIndicator(): Int {
        return preferences.getInt(PrefConfig.KEY_SECONDS_INDICATOR, PrefConfig.DEFAULT_KEY_SECONDS_INDICATOR)
    }

    fun setUseReflection(value: Boolean) {
        preferences.edit().putBoolean(PrefConfig.KEY_USE_REFLECTION, value).apply()
    }

    fun getUseReflection(): Boolean {
        return preferences.getBoolean(PrefConfig.KEY_USE_REFLECTION, PrefConfig.DEFAULT_KEY_USE_REFLECTION)
    }
}
