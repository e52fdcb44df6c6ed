/*
 * Shows one highlight in a JzvdStd view that fills the activity, and ties its playback to the
 * activity's lifecycle.
 */
package com.evrobex.mitebex.activity.competitiondetails

import android.os.Bundle
import app.anchor.detail.BaseActivity
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

/** Plays one highlight video, whose address comes in INTENT_VIDEO_URL. */
class VideoPlayerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val player = JzvdStd(this)
        setContentView(player)
        player.setUp(intent.getStringExtra("INTENT_VIDEO_URL"), "")
    }

    override fun onPause() {
        super.onPause()
        // Jzvd's static calls act on the player it is running now: pause when the screen is left,
        // resume on return, release on destroy.
        Jzvd.goOnPlayOnPause()
    }

    override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
    }

    override fun onDestroy() {
        Jzvd.releaseAllVideos()
        super.onDestroy()
    }
}
