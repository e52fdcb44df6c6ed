/*
 * Provides a pager indicator line that follows the app theme: it registers with ThemeManager while
 * attached to a window, and each theme change swaps its colors and then replays the last scroll
 * state.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import app.common.ui.theme.ThemeAware
import app.common.ui.theme.ThemeManager
import com.tencent.qcloud.tuicore.R

class DarkAbleLinePagerIndicator : LinePagerIndicator, ThemeAware {
    constructor(context: Context) : super(context)

    override fun createGradient(): LinearGradient? {
        // Vertical gradient from the rect's bottom edge up to y 0, with the start color at the
        // bottom and the end color at the top; CLAMP holds the edge colors beyond that span.
        return LinearGradient(
            0f,
            mRect.bottom.toFloat(),
            0f,
            0f,
            mStartColor,
            mEndColor,
            Shader.TileMode.CLAMP
        )
    }

    // Dark mode draws a gradient line; light mode a solid white line with a stroke.
    override fun applyDarkTheme(dark: Boolean) {
        if (dark){
            setStrokeColor(null)
            mStartColor = context.resources.getColor(com.evrobex.mitebex.R.color.dark_theme_indicator_start_color)
            mEndColor = context.resources.getColor(com.evrobex.mitebex.R.color.dark_theme_indicator_end_color)
        }else{
            mStartColor = null
            mEndColor = null
            setStrokeColor(context?.resources?.getColor(com.evrobex.mitebex.R.color.kt_line))
            setColors(context?.resources?.getColor(R.color.white))
        }
        // Replays the stored scroll position so that the new colors are applied without waiting
        // for the next page scroll.
        onPageScrolled(mCurrentPosition, mCurrentPositionOffset, mCurrentPositionOffsetPixels)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister call on detach, so theme callbacks arrive only while the view
        // is attached.
        ThemeManager.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ThemeManager.unregister(this)
    }
}
