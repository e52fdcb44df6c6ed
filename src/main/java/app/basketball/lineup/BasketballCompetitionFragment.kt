/*
 * Shows a basketball match's detail screen: team names and logos, a score table, a situation view,
 * a best-player list and a video list. newInstance packs the game id, match info bean, live-video
 * flag and optional animation URL into the arguments, and initView, loadData and onResume read
 * them back by the same keys. initView fills the team header and wires the two tabs, and loadData
 * fetches the game data by id and fills every list and view in its callback. onResume uses the
 * bean's game state to decide whether to restart the refresh timer, and onEvent updates the header
 * when a new BallInfoBean is posted.
 */
package app.basketball.lineup

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.competition.adapter.DetailScoreAdapter
import app.competition.adapter.MatchBestAdapter
import app.live.util.KeyAccessChecker
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.BkMatchResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.VideoMsg
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.view.RecyclerViewAtViewPager2
import com.evrobex.mitebex.widgets.BkSituationView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The layout id goes to the CompetitionBaseFragment constructor; attachedContext, mVideoAdapter,
 * countDownTimer and isPlaying are used below but not declared in this class.
 */
class BasketballCompetitionFragment : CompetitionBaseFragment(R.layout.fragment_competition_basketball) {
    /**
     * Assigned in initView; loadData's callback calls setList on it, so initView must have run
     * first or the access throws UninitializedPropertyAccessException.
     */
    lateinit var countAdapter: DetailScoreAdapter

    override fun initView() {
        super.initView()

        // requireView throws IllegalStateException when no view exists, so initView must run after
        // the view is created.
        requireView().findViewById<RecyclerView>(R.id.rvTeamCount)!!.layoutManager = LinearLayoutManager(attachedContext)
        this.countAdapter = DetailScoreAdapter()

        requireView().findViewById<RecyclerView>(R.id.rvTeamCount)!!.adapter = countAdapter
        // The header is filled from the argument bean once here; later changes arrive through
        // onEvent.
        val mBallInfo : BallInfoBean ? = arguments?.getParcelable<BallInfoBean>("COMPETITION_FRAGMENT_BALLINFOBEAN")

        mBallInfo?.let { updateTeamInfo(it) }

        arguments?.getString("COMPETITION_FRAGMENT_ANIMATION_URL")

        // The count tab starts selected; the two click handlers mirror each other so that exactly
        // one tab is selected and one content pane is visible.
        view?.findViewById<TextView>(R.id.tvCompetitionCount)?.isSelected = true
        view?.findViewById<TextView>(R.id.tvCompetitionCount)?.setOnClickListener {
            view?.findViewById<TextView>(R.id.tvCompetitionCount)?.isSelected = true
            view?.findViewById<TextView>(R.id.tvCompetitionBestPlayer)?.isSelected = false
            view?.findViewById<ViewGroup>(R.id.rvBestPlayerContent)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.rlCountContent)?.visibility = View.VISIBLE
        }

        view?.findViewById<TextView>(R.id.tvCompetitionBestPlayer)?.setOnClickListener {
            view?.findViewById<TextView>(R.id.tvCompetitionCount)?.isSelected = false
            view?.findViewById<TextView>(R.id.tvCompetitionBestPlayer)?.isSelected = true
            view?.findViewById<ViewGroup>(R.id.rvBestPlayerContent)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.rlCountContent)?.visibility = View.GONE
        }
    }

    override fun loadData() {
        // Nullable when there are no arguments; the check below uses == true, so null behaves as
        // false.
        val removeLiveVideo = arguments?.getBoolean("COMPETITION_FRAGMENT_REMOVE_LIVE_VIDEO", false)
        // Falls back to 0 when arguments are null, and getLong also returns 0 for a missing key.
        val gameId = arguments?.getLong("COMPETITION_FRAGMENT_GAMEID") ?: 0L

        val param = mapOf("gameId" to gameId)
        // The callback is given BkMatchResultBean's class, which is what the cast in handleData
        // depends on.
        LiveApi.getBkGameData(attachedContext, param, 1, object : ResultCallback<BaseResult>(BkMatchResultBean::class.java) {
            override fun handleData(baseBean: BaseResult) {
                val result : BkMatchResultBean = (baseBean) as BkMatchResultBean
                countAdapter.setList(result.data?.detail)
                result.data?.let { result ->
                    result.video?.let { videos ->
                        val videoList = videos as MutableList<VideoMsg>
                        // live streams (type "3") are dropped when not allowed
                        if (removeLiveVideo == true || !KeyAccessChecker.isAllowedCode6001()) {
                            // Example: videos of types "1", "3", "3" leave only the "1" entry when
                            // either condition holds.
                            mVideoAdapter.setList(videoList.filter { it.video_type != "3" })
                        } else {
                            mVideoAdapter.setList(videoList)
                        }
                    }
                }
                // Checked after the adapter update; if data.video was null the adapter keeps its
                // previous list, and a failed access check hides the list even when it has items.
                if (mVideoAdapter.data.isEmpty() || !KeyAccessChecker.isAllowedCode6001()) {
                    view?.findViewById<RecyclerViewAtViewPager2>(R.id.recyclerViewVideo)?.visibility = View.GONE
                } else {
                    view?.findViewById<RecyclerViewAtViewPager2>(R.id.recyclerViewVideo)?.visibility = View.VISIBLE
                }
                view?.findViewById<BkSituationView>(R.id.csvSituationView)?.setViewData(result.data)
                val mBallInfo : BallInfoBean? = arguments?.getParcelable<BallInfoBean>("COMPETITION_FRAGMENT_BALLINFOBEAN")
                // A new adapter is built on every load, labelled with the first element of each
                // team-name list from the argument bean.
                val bestPlayerAdapter = MatchBestAdapter(mBallInfo?.home_team_name?.get(0), mBallInfo?.away_team_name?.get(0))
                view?.findViewById<RecyclerView>(R.id.rvBestPlayerContent)?.adapter = bestPlayerAdapter
                view?.findViewById<RecyclerView>(R.id.rvBestPlayerContent)?.layoutManager = LinearLayoutManager(context)
                // Inflated with no parent, so the placeholder keeps no layout params from a
                // container.
                val emptyView = LayoutInflater.from(context).inflate(R.layout.item_match_place_holder, null, false)
                bestPlayerAdapter.setEmptyView(emptyView)
                bestPlayerAdapter.setList(result.data?.matchBest)
            }
        })
    }

    /**
     * MAIN delivery matters because updateTeamInfo touches views and needs the view to exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: BallInfoBean) {
        updateTeamInfo(bean)
    }

    override fun onResume() {
        super.onResume()
        // The state comes from the argument bean; onEvent never rewrites the arguments, so later
        // events do not change this decision.
        val mBallInfo : BallInfoBean? = arguments?.getParcelable<BallInfoBean>("COMPETITION_FRAGMENT_BALLINFOBEAN")
        val gameState = mBallInfo?.game_state
        Log.e("===--->onResumeBK", "-------------" + gameState)
        if (gameState != null) {
            val state = gameState.toInt()
            // Example: state 3 restarts the timer; 50 does so only while visible; 8 cancels it.
            if (state in 1..7 || (state == 50 && isVisible)) {
                Log.e("===--->onResumeBK", "-------------1111")
                // loadData runs here only when isPlaying was already true; this branch then sets
                // it true, so a later resume in the same state reloads.
                if (this.isPlaying) {
                    loadData()
                }
                // The old timer is cancelled before it is replaced, so only one runs; the new one
                // gets 60000 ms.
                countDownTimer?.cancel()
                countDownTimer = RefreshTimer(this, 60 * 1000L)
                countDownTimer?.start()
                isPlaying = true
            } else {
                Log.e("===--->onResumeBK", "-------------2222")
                countDownTimer?.cancel()
            }
        }
    }

    override fun needEventBus(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Logos are set only when the 5001 access check passes; otherwise the logo views keep their
     * current image.
     */
    fun updateTeamInfo(mBallInfoBean: BallInfoBean) {
        requireView().findViewById<BkSituationView>(R.id.csvSituationView)?.setTeamName(mBallInfoBean)
        requireView().findViewById<TextView>(R.id.rlTopH_Name)!!.text = mBallInfoBean.home_team_name?.get(0)
        requireView().findViewById<TextView>(R.id.rlTopA_Name)!!.text = mBallInfoBean.away_team_name?.get(0)
        if (KeyAccessChecker.isAllowedCode5001()) {
            // logos are requested as 54x54 thumbnails
            val homeLogoView = requireView().findViewById<SimpleDraweeView>(R.id.ivH_Logo)!!
            val homeTeamLogo = mBallInfoBean.home_team_logo
            if (homeTeamLogo != null) {
                // Example: logo "L" becomes "L?imageMogr2/thumbnail/54x54".
                homeLogoView!!.setImageURI(homeTeamLogo + "?imageMogr2/thumbnail/" + 54 + 'x' + 54)
            } else {
                // The logo is null in this branch, so a null URI is passed.
                homeLogoView.setImageURI(homeTeamLogo as String?)
            }
            val awayLogoView = requireView().findViewById<SimpleDraweeView>(R.id.rlTopA_Logo)!!
            val awayTeamLogo = mBallInfoBean.away_team_logo
            if (awayTeamLogo != null) {
                awayLogoView!!.setImageURI(awayTeamLogo + "?imageMogr2/thumbnail/" + 54 + 'x' + 54)
            } else {
                awayLogoView.setImageURI(awayTeamLogo as String?)
            }
        }
    }

    companion object {
        /**
         * The keys written here must match the strings read in initView, loadData and onResume;
         * animationUrl is stored only when it is non-null.
         */
        fun newInstance(gameId: Long, ballInfoBean: BallInfoBean, removeLiveVideo: Boolean, animationUrl: String?): BasketballCompetitionFragment {
            val fragment = BasketballCompetitionFragment()
            val args = Bundle()
            args.putLong("COMPETITION_FRAGMENT_GAMEID", gameId)
            args.putParcelable("COMPETITION_FRAGMENT_BALLINFOBEAN", ballInfoBean)
            args.putBoolean("COMPETITION_FRAGMENT_REMOVE_LIVE_VIDEO", removeLiveVideo)
            animationUrl?.let { args.putString("COMPETITION_FRAGMENT_ANIMATION_URL", it) }
            fragment.arguments = args
            return fragment
        }
    }
}
