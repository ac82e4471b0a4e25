/*
 * Shows a vertical field with a title, a summary and a clickable background. The constructor
 * inflates the layout, and setup then fills in both texts and the click handler.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.miletia.indigo.R

class LaunchField @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): LinearLayout(context, attributes, defStyleAttr, defStyleRes) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_label_field, this, true)
        orientation = VERTICAL
    }

    /**
     * The handler is attached to the inner background layout, not to this view, so only taps on
     * that child reach it. Calling setup again replaces both texts and the handler.
     */
    fun setup(title: String, summary: String, onclick: View.OnClickListener) {
        findViewById<AppTextView>(com.miletia.chronos.R.id.launch_field_title).text = title
        findViewById<AppTextView>(com.miletia.chronos.R.id.launch_field_summary).text = summary

        findViewById<LinearLayout>(com.miletia.chronos.R.id.launch_field_bg).setOnClickListener(onclick)
    }
}
