/*
 * Handles the football game data response. It fills the fragment's video list and shows or hides
 * the video strip. It then passes the data to the situation view, rebuilds the full and goals-only
 * event lists, and finally refreshes the game-state views. It writes straight into
 * MatchFootBallFragment fields, so the fragment's adapters must already exist. The video flag and
 * game state are captured when loadData builds the request.
 */
package com.evrobex.mitebex.activity.competitiondetails.fragment

import android.view.View
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.Event
import com.evrobex.mitebex.model.FbMatchResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.VideoMsg
import com.evrobex.mitebex.view.RecyclerViewAtViewPager2

/**
 * Both removeLiveVideo and gameState are read from the fragment arguments; a null gameState
 * reaches updateGameState as -1.
 */
class FbMatchResultCallback(private val removeLiveVideo: Boolean?,
                            private val fragment: MatchFootBallFragment,private val gameState : Int?): ResultCallback<FbMatchResultBean>(FbMatchResultBean::class.java) {
    override fun onSuccess(response: FbMatchResultBean) {
        val data = response.data
        val videos = data?.video
        if (videos != null) {
            val mutableVideos = videos as MutableList<VideoMsg>
            // Entries whose video_type is "3" are dropped when the caller asked for it or when
            // isAllowedCode6001 is false; otherwise the list is shown unchanged.
            if (removeLiveVideo == true || !KeyAccessChecker.isAllowedCode6001()) {
                val newVideos = arrayListOf<VideoMsg>()
                for (videoMsg in mutableVideos) {
                    if (videoMsg.video_type != "3") {
                        newVideos.add(videoMsg)
                    }
                }
                fragment.mVideoAdapter.setList(newVideos)
            } else {
                fragment.mVideoAdapter.setList(mutableVideos)
            }
        }

        // This runs even when the response has no video list, so the strip follows whatever the
        // adapter already holds; it is always hidden when isAllowedCode6001 is false.
        if (fragment.mVideoAdapter.data.isNotEmpty() && KeyAccessChecker.isAllowedCode6001()) {
            fragment.view?.findViewById<RecyclerViewAtViewPager2>(R.id.recyclerViewVideo)
              ?.visibility = View.VISIBLE
        } else {
            fragment.view?.findViewById<RecyclerViewAtViewPager2>(R.id.recyclerViewVideo)
              ?.visibility = View.GONE
        }

        data?.let {
            fragment.updateSituation(it)
        }

        val events = data?.event
        // A null or empty event list leaves allEvents, goalEvents and the live adapter as the
        // previous response left them.
        if (events.isNullOrEmpty().not()) {
            fragment.allEvents = events as MutableList<Event>
            // 只显示进球数据
            val goals = arrayListOf<Event>()
            for (event in events!!) {
                if (event.kind == 1 || event.kind == 7 || event.kind == 8) {
                    goals.add(event)
                }
            }
            fragment.goalEvents = goals
            if (fragment.onlyGoals) {
                fragment.mLiveAdapter.setList(fragment.goalEvents)
            } else {
                fragment.mLiveAdapter.setList(fragment.allEvents)
            }
        }

        // With -1, which is outside 0 to 5, updateGameState cancels the timer and shows the end
        // label.
        fragment.updateGameState(gameState ?: -1)
    }
}
