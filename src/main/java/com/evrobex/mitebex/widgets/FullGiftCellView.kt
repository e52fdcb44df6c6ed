/*
 * Shows one full-screen gift as an image and one line of text. setData keeps the bean, loads its
 * static image and builds "nickname phrase giftname xcount". The phrase comes from a string
 * resource and is coloured white.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ExGiftBean
import kotlinx.android.synthetic.main.layout_full_gift.view.*

/**
 *自定义全屏显示礼物View控件
 *
 */
class FullGiftCellView : ConstraintLayout {

    var giftBean: ExGiftBean? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    init {
        inflate(context, R.layout.layout_full_gift, this)
    }

    /**
     * @param bean 礼物组装数据
     */
    fun setData(bean: ExGiftBean){
        this.giftBean = bean

        sdvFullGiftImg?.setImageURI(bean.staticImg)

        val grey = resources.getString(R.string.live_chat_give_gift)

        val source = StringBuilder()
            .append(bean.nickname)
            .append(" ")
            .append(grey)
            .append(" ")
            .append(bean.name)
            .append(" ")
            .append("x")
            .append(bean.giftNum)
        // The span bounds come from indexOf, which finds the first place the phrase appears in the
        // built text. With nickname "Ann", the phrase starts at index 4, just after "Ann ".
        val spannable = SpannableStringBuilder(source)
        //颜色变化部分开始Position
        val whiteStartPosition = spannable.indexOf(grey, 0)
        //颜色变化部分结束Position
        val whiteEndPosition = whiteStartPosition + grey.length

        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the phrase out of the white
        // colour.
        spannable.setSpan(ForegroundColorSpan(Color.WHITE), whiteStartPosition, whiteEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvFullGiftContent?.text = spannable
    }

}
