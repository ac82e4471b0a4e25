/*
 * Shows six theme tiles in a vertical layout. Tapping a tile, or calling setup from code, goes
 * through updateSelect, which stores the index and shows only the matching tick image. An optional
 * pro-version listener gates every selection. Call setCheckProVersion before setup if the initial
 * value must also be gated; with no listener, every selection goes through. The stored index is
 * read back through choosed.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.indigo.R

class ThemeChooseField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(
    context, attrs, defStyle, defStyleRes
) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.view_switcher_field,
            this,
            true
        )
        orientation = LinearLayout.VERTICAL

        // Each tile passes its zero-based position, so theme1 maps to 0 and theme6 maps to 5.
        findViewById<RelativeLayout>(com.miletia.chronos.R.id.theme_chooser_theme1).setOnClickListener {
            updateSelect(0)
        }

        findViewById<RelativeLayout>(com.miletia.chronos.R.id.theme_chooser_theme2).setOnClickListener {
            updateSelect(1)
        }

        findViewById<RelativeLayout>(com.miletia.chronos.R.id.theme_chooser_theme3).setOnClickListener {
            updateSelect(2)
        }

        findViewById<RelativeLayout>(com.miletia.chronos.R.id.theme_chooser_theme4).setOnClickListener {
            updateSelect(3)
        }

        findViewById<RelativeLayout>(com.miletia.chronos.R.id.theme_chooser_theme5).setOnClickListener {
            updateSelect(4)
        }

        findViewById<RelativeLayout>(com.miletia.chronos.R.id.theme_chooser_theme6).setOnClickListener {
            updateSelect(5)
        }

    }

    /**
     * Starts at 0, so choosed reports the first theme until some selection passes the pro check.
     */
    private var currentSelect = 0

    /**
     * choosed theme id
     */
    val choosed: Int
        get() = currentSelect

    fun setup(select: Int) {
        updateSelect(select)
    }

    private fun updateSelect(select: Int) {
        // Only an explicit false blocks the change. With a null listener the comparison is false
        // and the selection proceeds. When blocked, currentSelect and the ticks keep their
        // previous state.
        if(checkVersionListener?.isProVersion == false) {
            checkVersionListener?.showNeedProVersion(true)
            return
        }

        currentSelect = select

        // All ticks are hidden first so that at most one is visible afterwards. A select outside
        // 0..5 leaves every tick hidden but is still stored in currentSelect.
        findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme1_tick).visibility = View.GONE
        findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme2_tick).visibility = View.GONE
        findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme3_tick).visibility = View.GONE
        findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme4_tick).visibility = View.GONE
        findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme5_tick).visibility = View.GONE
        findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme6_tick).visibility = View.GONE

        if (select == 0) {
            findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme1_tick).visibility = View.VISIBLE
        } else if (select == 1) {
            findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme2_tick).visibility = View.VISIBLE
        } else if (select == 2) {
            findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme3_tick).visibility = View.VISIBLE
        } else if (select == 3) {
            findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme4_tick).visibility = View.VISIBLE
        } else if (select == 4) {
            findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme5_tick).visibility = View.VISIBLE
        } else if (select == 5) {
            findViewById<ImageView>(com.miletia.chronos.R.id.theme_chooser_theme6_tick).visibility = View.VISIBLE
        }
    }


    /**
     * Read on every selection, so replacing it here or through setCheckProVersion affects the next
     * tap at once.
     */
    var checkVersionListener: CheckProVersionListener? = null

    fun setCheckProVersion(listener: CheckProVersionListener) {
        checkVersionListener = listener
    }

}
