/*
 * Inflates a fixed layout into a LinearLayout and offers no methods, so its look comes only from
 * that layout resource.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.miletia.indigo.R

class SeparatorField @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): LinearLayout(context, attributes, defStyleAttr, defStyleRes) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_launch_field, this, true)
    }
}
