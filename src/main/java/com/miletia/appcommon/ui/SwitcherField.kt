/*
 * Shows a title, a summary and an RMSwitch toggle, and passes user toggles to a listener, unless
 * the pro-version check vetoes them. setup sets the texts and the starting state. addListner
 * attaches the observer that either forwards a change or flips the switch back. isEnableSwitch and
 * setUncheckSwitch read and clear the switch state directly.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.indigo.R
import com.rm.rmswitch.RMSwitch

class SwitcherField @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): LinearLayout(context, attributes, defStyleAttr, defStyleRes) {
    var checkVersionListener: CheckProVersionListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_spinner_field, this, true)
        orientation = VERTICAL
    }

    interface SwitcherFieldListener {
        fun onChanged(enabled: Boolean)
    }

    /**
     * Set only by addListner. The observer reads this field on each change, so a later addListner
     * call redirects earlier observers too.
     */
    private lateinit var listener: SwitcherFieldListener

    fun setup(title: String, summary: String, enable: Boolean) {
        findViewById<AppTextView>(com.miletia.chronos.R.id.switcher_field_title).text = title
        findViewById<AppTextView>(com.miletia.chronos.R.id.switcher_field_summary).text = summary
        findViewById<RMSwitch>(com.miletia.chronos.R.id.switcher_field_switch).isChecked = enable
    }

    fun addListner(l: SwitcherFieldListener) {
        listener = l
        findViewById<RMSwitch>(com.miletia.chronos.R.id.switcher_field_switch).addSwitchObserver(object : RMSwitch.RMSwitchObserver {
            override fun onCheckStateChange(switcher: RMSwitch?, isChecked: Boolean) {
                // Without the pro version the toggle is reverted instead of reported.
                if (checkVersionListener != null && !checkVersionListener!!.isProVersion()) {
                    checkVersionListener!!.showNeedProVersion(true)
                    // Sets the switch to the opposite of the new state, which undoes the user's
                    // tap. A tap that turned it on is set back to off, and the listener is not
                    // told.
                    switcher?.isChecked = !isChecked
                } else {
                    listener.onChanged(isChecked)
                }
            }
        })
    }

    fun setCheckProVersion(listener: CheckProVersionListener) {
        this.checkVersionListener = listener
    }

    /**
     * Reads the switch itself, so the result also reflects reverted toggles, setup and
     * setUncheckSwitch.
     */
    fun isEnableSwitch(): Boolean {
        return findViewById<RMSwitch>(com.miletia.chronos.R.id.switcher_field_switch).isChecked
    }

    fun setUncheckSwitch() {
        findViewById<RMSwitch>(com.miletia.chronos.R.id.switcher_field_switch).isChecked = false
    }
}
