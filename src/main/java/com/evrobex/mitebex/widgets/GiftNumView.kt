/*
 * Draws a count such as "x12" as a row of images, one per character, each with its own width.
 * setText clears the row and rebuilds it from iconMap.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

class GiftNumView : LinearLayout {
    // 图片数据结构 0-9 x  带大小
    data class GiftTextIcon(val char: Char, val iconResId: Int, val widthResId: Int)

    /**
     * Covers only 'x' and the digits 0 to 9. Some entries share a width resource.
     */
    private val iconMap = mapOf(
        Pair(
            'x',
            GiftTextIcon('x', 2131231058, 2131165402)
        ),
        Pair(
            '1',
            GiftTextIcon('1', 2131231049, 2131165358)
        ),
        Pair(
            '2',
            GiftTextIcon('2', 2131231050, 2131165424)
        ),
        Pair(
            '3',
            GiftTextIcon('3', 2131231051, 2131165435)
        ),
        Pair(
            '4',
            GiftTextIcon('4', 2131231052, 2131165424)
        ),
        Pair(
            '5',
            GiftTextIcon('5', 2131231053, 2131165413)
        ),
        Pair(
            '6',
            GiftTextIcon('6', 2131231054, 2131165402)
        ),
        Pair(
            '7',
            GiftTextIcon('7', 2131231055, 2131165424)
        ),
        Pair(
            '8',
            GiftTextIcon('8', 2131231056, 2131165413)
        ),
        Pair(
            '9',
            GiftTextIcon('9', 2131231057, 2131165402)
        ),
        Pair(
            '0',
            GiftTextIcon('0', 2131231048, 2131165413)
        )
    )

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Characters missing from iconMap are skipped, so "x1 2" draws three images. Each image takes
     * its width from a dimension resource and fills the row's height.
     */
    fun setText(text: String) {
        removeAllViews()
        text.toCharArray().forEach {
            val icon = iconMap[it]
            if (icon != null) {
                val imageView = ImageView(context)
                imageView.setImageResource(icon.iconResId)
                val width = context.resources.getDimension(icon.widthResId)
                val params =
                    LayoutParams(width.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                imageView.layoutParams = params
                addView(imageView)
            }
        }
    }
}
