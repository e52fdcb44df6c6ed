package com.evrobex.mitebex.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A VideoView that fills the size its layout gives it, whatever the video's own aspect. */
class MyVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
