/*
 * A TextView whose overloaded constructors let both code and layout inflation create it.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AppTextView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
): TextView(context, attributes, defStyleAttr)
