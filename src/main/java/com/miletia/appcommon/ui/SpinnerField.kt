/*
 * Shows a titled field; tapping it opens a popup menu of choices, and a label shows the current
 * choice. setup must run before the field is tapped, because it builds the menu that showSpinner
 * opens and makes the first selection. Every selection, from setup or from the menu, goes through
 * selectItem, which asks the optional pro-version listener and may refuse. getSelected maps the
 * shown title back to one of the pairs passed to setup.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.support.v7.widget.PopupMenu
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.indigo.R

import java.util.ArrayList

import kotlin.Pair

class SpinnerField @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): LinearLayout(context, attributes, defStyleAttr, defStyleRes) {
    var checkVersionListener: CheckProVersionListener? = null

    /**
     * Holds the pairs given to setup. The second element is the menu text, and getSelected matches
     * it against the selected title.
     */
    private lateinit var spinnerData: ArrayList<Pair<String, String>>
    private lateinit var menu: PopupMenu
    private lateinit var selectedItem: MenuItem

    init {
        LayoutInflater.from(context).inflate(R.layout.view_separator_field, this, true)
        orientation = VERTICAL

        findViewById<LinearLayout>(com.miletia.chronos.R.id.spinner_field_onclick).setOnClickListener {
            showSpinner()
        }
    }

    private fun showSpinner() {
        menu.show()
    }

    // Selection is refused while the pro version is not active.
    private fun selectItem(item: MenuItem): Boolean {
        // Returning false tells the popup that the click was not handled. selectedItem and the
        // label then keep their previous values.
        if (checkVersionListener != null && !checkVersionListener!!.isProVersion()) {
            checkVersionListener!!.showNeedProVersion(true)
            return false
        }
        selectedItem = item
        updateSelectedLabel(selectedItem.title.toString())
        return true
    }

    fun setup(
        title: String, summary: String?, spinnerList: ArrayList<Pair<String, String>>,
        selectedItemIndex: Int, isHorizontal: Boolean
    ) {
        findViewById<AppTextView>(com.miletia.chronos.R.id.spinner_field_title).text = title
        if (summary != null) {
            findViewById<AppTextView>(com.miletia.chronos.R.id.spinner_field_summary).apply {
                text = summary
                visibility = View.VISIBLE
            }
        } else {
            findViewById<AppTextView>(com.miletia.chronos.R.id.spinner_field_summary).apply {
                visibility = View.GONE
            }
        }
        spinnerData = spinnerList
        menu = PopupMenu(context, findViewById<ImageView>(com.miletia.chronos.R.id.spinner_field_spinner_icon)).apply {
            // Item ids follow positions in spinnerList, so three pairs get ids 0, 1 and 2,
            // matching getItem(selectedItemIndex) below.
            var index = 0
            spinnerData.forEach {
                menu.add(Menu.NONE, index, Menu.NONE, it.second)
                index++
            }
            setOnMenuItemClickListener {
                return@setOnMenuItemClickListener selectItem(it)
            }
        }

        // selectedItemIndex must be a valid position. This first pick is also checked, so if
        // setCheckProVersion ran earlier without pro, selectedItem stays unset and the label keeps
        // its layout text.
        val item = menu.menu.getItem(selectedItemIndex)
        selectItem(item)
    }

    fun setCheckProVersion(listener: CheckProVersionListener) {
        this.checkVersionListener = listener
    }

    private fun updateSelectedLabel(name: String) {
        findViewById<AppTextView>(com.miletia.chronos.R.id.spinner_field_spinner_selected).text = name
    }

    /**
     * Compares each pair's second element with the selected title. With ("a","One") and
     * ("b","Two") and "Two" selected, it returns ("b","Two"). If nothing was selected or nothing
     * matches, it returns the first pair, which needs a non-empty list.
     */
    fun getSelected(): Pair<String, String> {
        if (this::selectedItem.isInitialized) {
            spinnerData.forEach {
                if (it.second.equals(selectedItem.title)) {
                    return it
                }
            }
        }
        return spinnerData[0]
    }
}
