/*
 * Shows one odds cell, inflated into a horizontal or vertical LinearLayout, with a title, a value
 * and a numbered visual state. The four child views are looked up once in init and cached. Callers
 * fill the text with setTitle and setValue. setState changes only styling: it first restores the
 * default text colors and hides the icon, then the state number picks a background and, for some
 * states, gold or dimmed text and an icon.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evrobex.mitebex.R

class OddsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The non-null assertions in init make construction throw if the inflated layout lacks any of
     * these ids.
     */
    private var bgView: View
    private var titleView: TextView
    private var valueView: TextView
    private var selectedIcon: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_odds_view, this, true)

        bgView = findViewById(R.id.llOddsView)!!
        titleView = findViewById(R.id.tvOddsTitle)!!
        valueView = findViewById(R.id.tvOddsValue)!!
        selectedIcon = findViewById(R.id.ivSelectedIcon)!!
    }

    // Resets colors and icon, then applies the background, colors and icon of the given state
    fun setState(state: Int) {
        // Resetting first means colors and icon from an earlier state never carry over, so states
        // 1, 4 and 6 only have to set a background.
        titleView.setTextColor(context.resources.getColor(R.color.color_white_60))
        valueView.setTextColor(context.resources.getColor(R.color.color_white_100))
        selectedIcon.visibility = View.GONE

        when (state) {
            1 -> {
                bgView.setBackgroundResource(R.drawable.background_bet_unselected)
            }
            2 -> {
                bgView.setBackgroundResource(R.drawable.background_bet_sealed)
                titleView.setTextColor(context.resources.getColor(R.color.color_white_24))
                valueView.setTextColor(context.resources.getColor(R.color.color_white_24))
                selectedIcon.visibility = View.VISIBLE
                selectedIcon.setImageResource(R.drawable.icon_fold_24)
            }
            3 -> {
                bgView.setBackgroundResource(R.drawable.background_bet_unselect)
                selectedIcon.visibility = View.VISIBLE
                selectedIcon.setImageResource(R.drawable.icon_fold_30)
            }

            4 -> {
                bgView.setBackgroundResource(R.drawable.background_bet_unselectable)
            }

            5 -> {
                bgView.setBackgroundResource(R.drawable.background_bet_selected)
                titleView.setTextColor(context.resources.getColor(R.color.color_gold_u_100))
                valueView.setTextColor(context.resources.getColor(R.color.color_gold_u_100))
                selectedIcon.visibility = View.VISIBLE
                selectedIcon.setImageResource(R.drawable.icon_fold_100)
            }
            6 -> {
                // State 6 uses the same background as state 5 but keeps the default white text and
                // no icon.
                bgView.setBackgroundResource(R.drawable.background_bet_selected)
            }

            else -> {
                // Any number outside 1 to 6, for example 0, gets the state-3 background but leaves
                // the icon hidden.
                bgView.setBackgroundResource(R.drawable.background_bet_unselect)
            }
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setValue(value: String) {
        valueView.text = value
    }
}
