/*
 * Turns a theme number into drawable and raw resource ids, plus a few decoded bitmaps, for one
 * watch face theme. Each ThemeType row holds one id per theme and getTheme picks the column, so
 * adding a theme means a new constructor argument on every row and a new branch in getTheme. The
 * caller decodes the id fields later, while the init block decodes the ambient centre, the
 * reflection and four widget icons at construction. A fresh instance is built on each theme load,
 * so those bitmaps are decoded again every time.
 */
package com.miletia.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.miletia.indigo.R
import com.miletia.chronos.R as ChronosR

class ThemeConfig(context: Context, themeId: Int) {

    /**
     * Looked up once from themeId at construction.
     */
    var bgRsc = ThemeType.BG.getTheme(themeId)
    var radarRsc = ThemeType.RADAR.getTheme(themeId)
    var indicatorsRsc = ThemeType.INDICATORS.getTheme(themeId)
    var origoRsc = ThemeType.ORIGO.getTheme(themeId)

    var minRsc = ThemeType.MIN.getTheme(themeId)
    var hourRsc = ThemeType.HOUR.getTheme(themeId)
    var secRsc = ThemeType.SEC.getTheme(themeId)
    /**
     * Fixed for every theme; these are the same ids that the MIN and HOUR rows give in each
     * column.
     */
    var minAmibentRsc = R.raw.mutato_kicsi_ambient
    var hourAmibentRsc = R.raw.mutato_kicsi_3

    /**
     * Set in init unconditionally, so they are readable as soon as the constructor returns.
     */
    lateinit var origoAmbient: Bitmap
    lateinit var minReflectionBitmap: Bitmap
    lateinit var batteryWatchIcon:Bitmap
    lateinit var batteryMobileIcon:Bitmap
    lateinit var stepCountIcon:Bitmap
    lateinit var heartRateIcon:Bitmap

    init {
        // Decoded from the chronos resources, whatever the theme.
        origoAmbient =
                BitmapFactory.decodeResource(context.resources, ChronosR.drawable.origo_ambient)
        minReflectionBitmap = BitmapFactory.decodeResource(context.resources, ChronosR.drawable.reflection)

        // Icons for the battery, phone battery, step and heart rate widgets, chosen by theme like
        // the ids above.
        batteryWatchIcon = BitmapFactory.decodeResource(context.resources,
                ThemeType.BATTERY_ICON.getTheme(themeId))
        batteryMobileIcon = BitmapFactory.decodeResource(context.resources,
                ThemeType.BATTERY_MOBILE_ICON.getTheme(themeId))
        stepCountIcon = BitmapFactory.decodeResource(context.resources,
                ThemeType.STEP_COUNT.getTheme(themeId))
        heartRateIcon = BitmapFactory.decodeResource(context.resources,
                ThemeType.HEART_RATE.getTheme(themeId))
    }

    /**
     * Columns follow theme numbers 0 to 5 in order, and every row must give all six.
     */
    private enum class ThemeType(val red: Int, val blue: Int, val orange: Int, val pink: Int, val green: Int, val turkiz: Int) {
        RADAR(ChronosR.drawable.radar, ChronosR.drawable.radar_blue, R.drawable.white_watch, ChronosR.drawable.pink_radar, R.drawable.indigo_heartrate, ChronosR.drawable.turkiz_radar),
        BG(ChronosR.drawable.red_bckr, R.drawable.ambient_origo, R.drawable.white_cloudy_day, ChronosR.drawable.pink_bckr, R.drawable.ic_full_sad, ChronosR.drawable.turkiz_bckr),
        INDICATORS(R.drawable.notification_tile_bg, R.drawable.notification_tile_bg, R.drawable.notification_tile_bg, R.drawable.notification_tile_bg, R.drawable.notification_tile_bg, R.drawable.notification_tile_bg),
        ORIGO(ChronosR.drawable.origo, ChronosR.drawable.origo_blue, R.drawable.white_thunder, ChronosR.drawable.pink_origo, R.drawable.indigo_fog, ChronosR.drawable.turkiz_origo),

        BATTERY_ICON(ChronosR.drawable.red_watch, R.drawable.common_google_signin_btn_icon_dark_normal, ChronosR.drawable.orange_watch, ChronosR.drawable.pink_watch, R.drawable.indigo_snowy_3, ChronosR.drawable.turkiz_watch),
        BATTERY_MOBILE_ICON(ChronosR.drawable.red_mobile, R.drawable.card_frame, R.drawable.white_rainy_3, ChronosR.drawable.pink_mobile, R.drawable.indigo_cloudy_day, ChronosR.drawable.turkiz_mobile),
        STEP_COUNT(ChronosR.drawable.red_stepcount, R.drawable.common_google_signin_btn_icon_dark, ChronosR.drawable.orange_stepcount, ChronosR.drawable.pink_stepcount, R.drawable.indigo_no_connection, ChronosR.drawable.turkiz_stepcount),
        HEART_RATE(ChronosR.drawable.red_heartrate, R.drawable.card_background, R.drawable.white_night, ChronosR.drawable.pink_heartrate, R.drawable.indigo_cloudy, ChronosR.drawable.turkiz_heartrate),
        BATTERY_CHARGING_ICON(ChronosR.drawable.red_battery, R.drawable.battery_1, R.drawable.white_cloudy, ChronosR.drawable.pink_battery, R.drawable.ic_full_cancel, ChronosR.drawable.turkiz_battery),

        /**
         * The MIN and HOUR rows repeat one id across all themes; only SEC's columns differ among
         * the hand rows.
         */
        MIN(
                R.raw.mutato_kicsi_ambient,
                R.raw.mutato_kicsi_ambient,
                R.raw.mutato_kicsi_ambient,
                R.raw.mutato_kicsi_ambient,
                R.raw.mutato_kicsi_ambient,
                R.raw.mutato_kicsi_ambient
        ),
        HOUR(
                R.raw.mutato_kicsi_3,
                R.raw.mutato_kicsi_3,
                R.raw.mutato_kicsi_3,
                R.raw.mutato_kicsi_3,
                R.raw.mutato_kicsi_3,
                R.raw.mutato_kicsi_3
        ),
        SEC(
                R.raw.mutato_kicsi_6,
                R.raw.mutato_kicsi_9,
                R.raw.mutato_mp,
                R.raw.mutato_nagy,
                R.raw.mutato_kicsi,
                R.raw.mutato_nagy_ambient
        );

        fun getTheme(themeId: Int): Int {
            return when (themeId) {
                // Theme numbers outside 0 to 5 fall back to the first column, e.g. getTheme(9)
                // returns red.
                0 -> red
                1 -> blue
                2 -> orange
                3 -> pink
                4 -> green
                5 -> turkiz
                else -> red
            }
        }
    }
}
