/*
 * Builds a vertical LinearLayout that inflates its button layout into itself at construction,
 * after which setup fills in the label and the click handler.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.miletia.indigo.R

class AppButton @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): LinearLayout(context, attributes, defStyleAttr, defStyleRes) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_button, this, true)
        orientation = VERTICAL
    }

    /**
     * Runs after init, which has already inflated the text view looked up here. The handler goes
     * on this whole layout, so a tap anywhere inside it fires.
     */
    fun setup(title: String, onClickListener: View.OnClickListener) {
        findViewById<AppTextView>(com.miletia.chronos.R.id.button_text).text = title
        this.setOnClickListener(onClickListener)
    }
}
