package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Typeface

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

open class BoldSimplePagerTitleView(context: Context) : SimplePagerTitleView(context) {
    /**
     * Colour b goes with normal weight here and colour a with bold in c; super is never called.
     */
    override fun a(index: Int, totalCount: Int) {
        setTextColor(b)
        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    override fun c(index: Int, totalCount: Int) {
        setTextColor(a)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }
}
