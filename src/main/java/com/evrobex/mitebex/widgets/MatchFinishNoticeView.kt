/*
 * Notice overlay for a finished match: it shows the home and away team logos for 5000 ms and
 * records the video it belongs to.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R

class MatchFinishNoticeView : BaseNoticeView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.layout_livevideo_match_finish_notice, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.layout_livevideo_match_finish_notice, this)
    }

    /**
     * Null until showFinishNotice runs; after that it holds the id from the latest call.
     */
    var videoId: Long? = null

    fun showFinishNotice(videoId: Long, homeLogoUrl: String?, awayLogoUrl: String?) {
        super.showForDuration(5000L)
        this.videoId = videoId
        // Requests a translation from the view's current width in pixels to 0, with reset set to
        // true.
        animateTranslation(width.toFloat(), 0f, reset = true)
        findViewById<SimpleDraweeView>(R.id.sdvMatchHomeLogo)?.setImageURI(homeLogoUrl)
        findViewById<SimpleDraweeView>(R.id.sdvMatchAwayLogo)?.setImageURI(awayLogoUrl)
    }
}
