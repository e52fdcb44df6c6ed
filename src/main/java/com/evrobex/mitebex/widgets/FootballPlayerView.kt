package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.evrobex.mitebex.R

/** One player on the lineup pitch: photo, shirt number, name and rating. */
class FootballPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View?>()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.views_football_player, this)
    }

    fun getCachedView(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }
}
