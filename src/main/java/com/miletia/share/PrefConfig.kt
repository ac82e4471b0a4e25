/*
 * Defines the preference keys, default values and widget choices for the watch face settings, plus
 * a mutable object holding one set of those settings. Every key string is built from NAME, and
 * most instance fields start from the matching companion default, so a new PrefConfig holds
 * defaults until its fields are assigned.
 */
package com.miletia.share

import java.util.ArrayList

class PrefConfig {

    /**
     * Each constant carries the string saved for a home widget slot; the DEFAULT_KEY_HOME_WIDGET
     * values use .key, so slots store these strings, not enum names.
     */
    enum class WidgetTypes(val key: String) {
        BATTERY  ("battery"),
        WEATHER  ("weather"),
        BPM      ("bpm"),
        STEPS    ("steps"),
        PHONE_BATTERY ("phone")
    }

    companion object {
        val NAME = "flatwear"
        val WEATHER_API_KEY = "YOUR_WEATHER_API_KEY"
        val DEFAULT_USE_CELSIUS = true
        val DEFAULT_ENABLE_LOGO = true
        val DEFAULT_KEY_DIGI_24 = true
        /**
         * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes, held as Int and widened to Long for
         * weatherRefresh.
         */
        val DEFAULT_KEY_WEATHER_REFRESH_MS = 30 * 60 * 1000
        val DEFAULT_KEY_SHOW_DATE = true
        val DEFAULT_KEY_PHONE_BATTERY = -1
        val DEFAULT_KEY_THEME = 0
        val DEFAULT_KEY_USE_REFLECTION = true
        val DEFAULT_KEY_SECONDS_INDICATOR = 0
        val DEFAULT_KEY_SECONDS_RADAR_ENABLED = true
        val DEFAULT_KEY_BPM = -1
        val DEFAULT_KEY_HOME_WIDGET_1 = WidgetTypes.BATTERY.key
        val DEFAULT_KEY_HOME_WIDGET_MIDLE = WidgetTypes.WEATHER.key
        val DEFAULT_KEY_HOME_WIDGET_3 = WidgetTypes.PHONE_BATTERY.key
        val DEFAULT_KEY_STEP_COUNT = -1
        val DEFAULT_KEY_PRO_VERSION = false
        val DEFAULT_GOOGLE_FIT_CONNECTED = false

        /**
         * Keys take the form NAME plus a suffix, e.g. KEY_THEME is "flatwear.KEY_THEME", so
         * changing NAME changes every stored key.
         */
        val KEY_HOME_WIDGET_1 = "${NAME}.KEY_HOME_WIDGET1"
        val KEY_HOME_WIDGET_MIDLE = "${NAME}.KEY_HOME_WIDGET_MIDLE"
        val KEY_HOME_WIDGET_3 = "${NAME}.KEY_HOME_WIDGET3"
        val KEY_USE_CELSIUS = "${NAME}.KEY_USE_CELSIUS"
        val KEY_DIGI_24 = "${NAME}.KEY_DIGI_24"
        val KEY_SHOW_DATE = "${NAME}.KEY_SHOW_DATE"
        val KEY_ENABLE_LOGO = "${NAME}.KEY_ENABLE_LOGO_"
        val KEY_WEATHER_REFRESH_MS = "${NAME}.KEY_WEATHER_REFRESH_MS"
        val KEY_PHONE_BATTERY = "${NAME}.KEY_PHONE_BATTERY"
        val KEY_THEME = "${NAME}.KEY_THEME"
        val KEY_USE_REFLECTION = "${NAME}.KEY_USE_REFLECTION"
        val KEY_SECONDS_INDICATOR = "${NAME}.KEY_SECONDS_INDICATOR"
        val KEY_SECONDS_RADAR_ENABLED = "${NAME}.KEY_SECONDS_RADAR_ENABLED"
        val KEY_BPM = "${NAME}.KEY_BPM"
        val KEY_STEP_COUNT = "${NAME}.KEY_STEP_COUNT"
        /**
         * The stored key reads KEY_PRO_BILLING_VERSION, not the constant's name.
         */
        val KEY_PRO_VERSION = "${NAME}.KEY_PRO_BILLING_VERSION"
        val KEY_GOOGLE_FIT_CONNECTED = "${NAME}.KEY_GOOGLE_FIT_CONNECTED"
        val NEED_UPDATE_CHECK_SET_PRO = true

        val THEME_INDEX_MAX = 5

        /**
         * Builds a new list on each call, in an order that differs from the enum's declaration
         * order.
         */
        fun validValues(): ArrayList<WidgetTypes> {
            val list = ArrayList<WidgetTypes>()
            list.add(WidgetTypes.BATTERY)
            list.add(WidgetTypes.WEATHER)
            list.add(WidgetTypes.PHONE_BATTERY)
            list.add(WidgetTypes.STEPS)
            list.add(WidgetTypes.BPM)
            return list
        }

    }

    // Weather update interval
    var weatherRefresh: Long = DEFAULT_KEY_WEATHER_REFRESH_MS.toLong()
    var seconds : Int = DEFAULT_KEY_SECONDS_INDICATOR
    var phoneBattery = DEFAULT_KEY_PHONE_BATTERY
    var isPro: Boolean = DEFAULT_KEY_PRO_VERSION
    var isConnectedFit: Boolean = DEFAULT_GOOGLE_FIT_CONNECTED
    /**
     * These four start as literal true, matching today's defaults, so changing DEFAULT_KEY_DIGI_24
     * and the like won't change them.
     */
    var isDigi24 = true
    var showDate = true
    var showLogo = true
    var secondsRadarEnabled = true
    var miniWidget_middle = DEFAULT_KEY_HOME_WIDGET_MIDLE
    var miniWidget_3 = DEFAULT_KEY_HOME_WIDGET_3
    var miniWidget_1 = DEFAULT_KEY_HOME_WIDGET_1
    var useCelsius = DEFAULT_USE_CELSIUS
    var theme = DEFAULT_KEY_THEME
    var useReflection = DEFAULT_KEY_USE_REFLECTION
    var steps = DEFAULT_KEY_STEP_COUNT
    var bpm = DEFAULT_KEY_BPM
    var updateSettings: Boolean = false
}
