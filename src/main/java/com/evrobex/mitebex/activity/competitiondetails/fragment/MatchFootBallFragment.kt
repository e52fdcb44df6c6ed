/*
 * Shows one football match as a text-live event list with a goals-only switch, a situation view
 * and state-dependent indicators. newInstance stores the game type, id, state, video flag and
 * optional animation URL in the arguments, which loadData, onResume and initView read back.
 * loadData requests the game data through LiveApi, and FbMatchResultCallback fills the lists and
 * calls updateSituation and updateGameState. While the stored state is 1 to 5 and the fragment is
 * visible, onResume keeps a 60-second RefreshTimer running.
 */
package com.evrobex.mitebex.activity.competitiondetails.fragment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.competition.adapter.EventAdapter
import app.basketball.lineup.CompetitionBaseFragment
import app.basketball.lineup.RefreshTimer
import app.live.util.LiveApi
import com.baidu.mobstat.StatService
import com.opensource.svgaplayer.SVGAImageView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.Event
import com.evrobex.mitebex.activity.competitiondetails.bean.FbMatchBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.FlashReplaceBean
import com.evrobex.mitebex.widgets.FbSituationView
import kotlinx.android.synthetic.main.view_match_football_main.*

// 足球比赛
class MatchFootBallFragment : CompetitionBaseFragment(R.layout.view_match_football_main) {
  lateinit var mLiveAdapter: EventAdapter
  // allEvents and goalEvents are replaced by FbMatchResultCallback on each non-empty response; the
  // switch swaps the adapter between them.
  var allEvents = mutableListOf<Event>()
  var goalEvents = mutableListOf<Event>()
  // Mirrors the switch so that a refresh shows the list the user picked.
  var onlyGoals = false

  companion object {
    fun newInstance(
      gameType: Int,
      gameId: Long,
      gameState: Int,
      removeLiveVideo: Boolean = false,
      animationUrl: String? = null
    ): MatchFootBallFragment {
      val matchFootBallFragment = MatchFootBallFragment()
      val args = Bundle()
      args.putInt("COMMON_GAME_TYPE", gameType)
      args.putInt("COMPETITION_GAME_STATE", gameState)
      args.putLong("COMPETITION_FRAGMENT_GAMEID", gameId)
      args.putBoolean("COMPETITION_FRAGMENT_REMOVE_LIVE_VIDEO", removeLiveVideo)
      if (animationUrl != null) {
        args.putString("COMPETITION_FRAGMENT_ANIMATION_URL", animationUrl)
      }
      matchFootBallFragment.arguments = args
      return matchFootBallFragment
    }
  }

  override fun onResume() {
    super.onResume()
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    val gameState = arguments?.getInt("COMPETITION_GAME_STATE")

    // The result is null only when there are no arguments; a missing key reads as 0.
    if (gameState == null)
      return

    updateGameState(gameState)
    // loadData runs here only when isPlaying is already set, which this branch does after starting
    // the timer; the old timer is cancelled first, so at most one runs.
    if (gameState >= 1 && gameState < 6 && isVisible) {
      // 比赛已开始，定时刷新数据源
      if (isPlaying) {
        loadData()
      }
      countDownTimer?.cancel()
      countDownTimer =
        RefreshTimer(this, 60000L).start()
      isPlaying = true
    } else {
      countDownTimer?.cancel()
    }
  }

  override fun loadData() {
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    val gameId = arguments?.getLong("COMPETITION_FRAGMENT_GAMEID") ?: 0L
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    val gameState = arguments?.getInt("COMPETITION_GAME_STATE")
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    val removeLiveVideo = arguments?.getBoolean("COMPETITION_FRAGMENT_REMOVE_LIVE_VIDEO", false)

    LiveApi.getFbGameData(context,
      mapOf("gameId" to gameId),
      1,
      FbMatchResultCallback(removeLiveVideo, this, gameState))
  }

  fun updateSituation(dataBean: FbMatchBean) {
    view?.findViewById<FbSituationView>(R.id.csvSituationView)?.setViewData(dataBean)
  }

  override fun initView() {
    super.initView()

    val linearLayoutManager = LinearLayoutManager(context)
    rvTextLive.layoutManager = linearLayoutManager

    mLiveAdapter = EventAdapter()
    rvTextLive.adapter = mLiveAdapter
    // A click on either child view opens the event's video; an event without a video ignores the
    // click.
    mLiveAdapter.addChildClickViewIds(2131296838, 2131296839)
    mLiveAdapter.setOnItemChildClickListener { adapter, _, position ->
      val event = adapter.data[position] as Event
      event.video?.let {
        openVideo(it)
      }
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    val gameState = arguments?.getInt("COMPETITION_GAME_STATE")

    // A toggle records a stat event and switches the adapter list. It then shows the dotted line
    // only when the chosen list is empty and the state is not 0: state 3 with no goals shows it.
    switchLive.setOnCheckedChangeListener { _, isChecked ->
      StatService.onEvent(
        attachedContext, "CompetitionGoal",
        "赛况-仅进球"
      )
      onlyGoals = isChecked
      if (isChecked) {
        mLiveAdapter.setList(goalEvents)
      } else {
        mLiveAdapter.setList(allEvents)
      }
      if (mLiveAdapter.data.isEmpty() && (gameState == null || gameState != 0)) {
        requireView().findViewById<View>(R.id.vDottedLine)!!
          .visibility = View.VISIBLE
      } else {
        requireView().findViewById<View>(R.id.vDottedLine)!!
          .visibility = View.GONE
      }
    }
  }

  class FlashReplaceBeanResult(
    val data: ArrayList<FlashReplaceBean>
  ) : BaseResult()

  override fun onDestroyView() {
    super.onDestroyView()
  }

  // Called from onResume and after each response. State 1 to 5 while visible shows the animation
  // and hides the end label. Any other state, or an invisible fragment, cancels the refresh timer
  // and shows the end label unless the state is 0. rlBegin is hidden only for state 0.
  fun updateGameState(gameState: Int) {
    if (gameState >= 1 && gameState < 6 && isVisible) {
      view?.findViewById<SVGAImageView>(R.id.mSVGAKninghtood)
        ?.visibility = View.VISIBLE
      view?.findViewById<TextView>(R.id.tvEnd)
        ?.visibility = View.GONE
    } else {
      countDownTimer?.cancel()
      view?.findViewById<SVGAImageView>(R.id.mSVGAKninghtood)
        ?.visibility = View.GONE
      view?.findViewById<TextView>(R.id.tvEnd)
        ?.visibility = if (gameState == 0)
        View.GONE
      else
        View.VISIBLE
    }
    view?.findViewById<RelativeLayout>(R.id.rlBegin)
      ?.visibility = if (gameState == 0)
      View.GONE
    else
      View.VISIBLE

    val viewById = view?.findViewById<View>(R.id.vDottedLine)
    // This reads mLiveAdapter, so it must not run before initView has set it.
    if (mLiveAdapter.data.isEmpty() && gameState != 0) {
      viewById?.visibility = View.VISIBLE
    } else {
      viewById?.visibility = View.GONE
    }
  }
}
