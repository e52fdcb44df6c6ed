/*
 * A LevelView variant whose only change is to inflate the live_item_level_small layout.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import com.evrobex.mitebex.R

class SmallLevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LevelView(context, attrs) {

    override val layout: Int
        get() = R.layout.live_item_level_small
}
