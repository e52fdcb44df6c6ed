package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Typeface

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

open class BoldSimplePagerTitleView(context: Context?) : SimplePagerTitleView(context) {
    /**
     * The normal colour goes with normal weight here and the selected colour with bold in
     * onSelected; super is never called.
     */
    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(normalColor)
        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(selectedColor)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }
}
