/*
 * Converts between dp and pixels using the display density, and scales a length by a percentage:
 * getDpByPercent(25, 400) gives 100f, and convertDipToPixels(7, context) at density 2 gives 14.5f.
 */
package com.miletia.common.utils

import android.content.Context

class UtilHelper {

    companion object {
        fun convertPixtoDip(pixel: Int, context: Context): Float {
            val density: Float = context.resources.displayMetrics.density
            return (pixel - 0.5f) / density
        }

        fun convertDipToPixels(dips: Int, context: Context): Float {
            val scale: Float = context.resources.displayMetrics.density
            return dips * scale + 0.5f
        }

        fun getDpByPercent(percent: Int, widthOrHeight: Int): Float {
            return widthOrHeight.toFloat() / 100 * percent
        }
    }
}
