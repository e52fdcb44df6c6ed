/*
 * Shows pre-match analysis for a basketball game. initView relabels the inherited stats headers
 * and wires three ranking tabs. loadData requests the analysis for the game id stored in the
 * arguments. Its callback switches between the status view and the main layout, stores the result
 * in analysis, and fills the ranking table, the head-to-head bar and texts, and the history and
 * upcoming-game lists, hiding each section that has nothing to show. The tab listeners read
 * analysis again later, so before a response arrives they pass null to setTeamDetail.
 */
package app.basketball.lineup

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.activity.competitiondetails.bean.BkAnalysisResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.KbAnalysisBean
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.view.ProgressWinView

class BasketballAnalysisFragment : MatchInfoFragment() {
    /**
     * Holds the last analysis that came with data. It stays null until the first such response,
     * and the tab listeners in initView read it.
     */
    var analysis: KbAnalysisBean? = null
    override fun getMatchType(): Int {
        return 2
    }

    override fun loadData() {
        super.loadData()
        // If the arguments or the key are missing, the game id falls back to 0, and that value is
        // still sent with the request.
        val gameID = arguments?.getLong("COMPETITION_FRAGMENT_GAMEID") ?: 0L
        LiveApi.instance.getBkGameData(context, mapOf("gameId" to gameID),
            3, object :
                ResultCallback<BkAnalysisResultBean>(BkAnalysisResultBean::class.java) {
                override fun showErrorToast(flag: Int?, msg: String?) {
                    super.showErrorToast(flag, msg)
                    // The callback can run after the view has been destroyed; returning here keeps
                    // the requireView calls below from throwing IllegalStateException.
                    if (view == null) return
                    view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                    requireView().findViewById<LinearLayout>(R.id.llMain)!!.visibility = View.GONE
                }

                override fun handleData(response: BkAnalysisResultBean) {
                    if (view == null) return
                    // A response without data is shown as the empty state rather than as an error,
                    // and the main layout is hidden in both cases.
                    if (response.data == null){
                        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                        requireView().findViewById<LinearLayout>(R.id.llMain)!!.visibility = View.GONE
                    }else{
                        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                        requireView().findViewById<LinearLayout>(R.id.llMain)!!.visibility = View.VISIBLE
                        response.data?.let {
                            analysis = it
                            // The table starts with the zong ranking, matching tab 1, which
                            // initView selects.
                            setTeamDetail(it.integralRanking?.zong)
                            val data = it.v_history?.tongji
                            // The game count label is hidden when game_num is missing.
                            val gameNum = data?.game_num
                            view?.findViewById<TextView>(R.id.tvGameNum)?.let { tv ->
                                tv.text = "（近" + gameNum + "场）"
                                tv.visibility = if (gameNum == null) View.GONE else View.VISIBLE
                            }
                            val win = data?.sheng_num
                            val lose = data?.fu_num
                            // The bar is updated only when both counts are present. drawNum is
                            // fixed at 0, so for example 6 and 4 give a 6/0/4 split.
                            if (win != null && lose != null){
                                view?.findViewById<ProgressWinView>(R.id.pwHistory)?.let { progress ->
                                    val winValue = win.toInt()
                                    val loseValue = lose.toInt()
                                    progress.winNum = winValue
                                    progress.drawNum = 0
                                    progress.loseNum = loseValue
                                    progress.invalidate()
                                }
                            }
                            setWinRateText(
                                data?.sheng_num.toString(), data?.fu_num.toString(), data?.winrate.toString(),
                                requireView().findViewById(R.id.tvKbHistoryText)!!)
                            // Each list goes to its adapter before its section's visibility is
                            // decided, and the section is hidden when the list is null or empty.
                            raceMsgAdapter.setList(it.v_history?.gamelist)
                            if (it.v_history?.gamelist.isNullOrEmpty()) {
                                view?.findViewById<RelativeLayout>(R.id.rlHistory)?.visibility = View.GONE
                            } else view?.findViewById<RelativeLayout>(R.id.rlHistory)?.visibility = View.VISIBLE

                            homeAdapter.setList(it.h_history?.gamelist)
                            if (it.h_history?.gamelist.isNullOrEmpty()) {
                                requireView().findViewById<RelativeLayout>(R.id.rlHome)!!.visibility = View.GONE
                            } else requireView().findViewById<RelativeLayout>(R.id.rlHome)!!.visibility = View.VISIBLE

                            setWinRateText(
                                it.h_history?.tongji?.sheng_num.toString(),
                                it.h_history?.tongji?.fu_num.toString(),
                                it.h_history?.tongji?.winrate.toString(),
                                requireView().findViewById(R.id.tvKbHomeText)!!)

                            awayAdapter.setList(it.a_history?.gamelist)
                            if (it.a_history?.gamelist.isNullOrEmpty()) {
                                view?.findViewById<RelativeLayout>(R.id.rlAway)?.visibility = View.GONE
                            } else view?.findViewById<RelativeLayout>(R.id.rlAway)?.visibility = View.VISIBLE

                            setWinRateText(
                                it.a_history?.tongji?.sheng_num.toString(),
                                it.a_history?.tongji?.fu_num.toString(),
                                it.a_history?.tongji?.winrate.toString(),
                                requireView().findViewById(R.id.tvKbAwayText)!!)

                            homeAfterAdapter.setList(it.game_future?.home)
                            awayAfterAdapter.setList(it.game_future?.away)
                            // The upcoming section stays visible if either team has future games.
                            // It hides only when both lists are null or empty.
                            if (it.game_future?.home.isNullOrEmpty() && it.game_future?.away.isNullOrEmpty()) {
                                view?.findViewById<RelativeLayout>(R.id.rlAfter)?.visibility = View.GONE
                            } else view?.findViewById<RelativeLayout>(R.id.rlAfter)?.visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    override fun initView() {
        super.initView()
        // The shared column headers are relabeled for basketball as win/loss, average scored,
        // average conceded and win rate. The three rank labels that the football callback fills
        // are hidden.
        requireView().findViewById<TextView>(R.id.tvTeamWin)!!.text = "胜/负"
        requireView().findViewById<TextView>(R.id.tvTeamStatus)!!.text = "均得"
        requireView().findViewById<TextView>(R.id.tvIntegral)!!.text = "均失"
        requireView().findViewById<TextView>(R.id.tvTeamRank)!!.text = "胜率"
        requireView().findViewById<TextView>(R.id.tvHistoryRank)!!.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvHomeHistoryRank)!!.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvAwayHistoryRank)!!.visibility = View.GONE

        // Tab 1 starts selected. The listeners below map tabs 1, 2 and 3 to the zong, zhu and ke
        // rankings.
        updateTabSelection(1)

        view?.findViewById<TextView>(R.id.tvAll)?.setOnClickListener {
            // The != false test returns both when the tab is already selected and when the view or
            // TextView is missing, so clicking the active tab again does nothing.
            if (view?.findViewById<TextView>(R.id.tvAll)?.isSelected != false) return@setOnClickListener
            updateTabSelection(1)
            setTeamDetail(analysis?.integralRanking?.zong)
        }
        requireView().findViewById<TextView>(R.id.tvHome)!!.setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.tvHome)!!.isSelected) return@setOnClickListener
            updateTabSelection(2)
            setTeamDetail(analysis?.integralRanking?.zhu)
        }
        requireView().findViewById<TextView>(R.id.tvAway)!!.setOnClickListener {
            if (requireView().findViewById<TextView>(R.id.tvAway)!!.isSelected) return@setOnClickListener
            updateTabSelection(3)
            setTeamDetail(analysis?.integralRanking?.ke)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * JvmStatic lets Java callers use newInstance as a static method.
         */
        @JvmStatic
        fun newInstance(
            gameId: Long,
            infoBean: BallInfoBean
        ): BasketballAnalysisFragment {
            val fragment = BasketballAnalysisFragment()
            val args = Bundle()
            // The arguments survive fragment recreation, and this key must match the one loadData
            // reads.
            args.putLong("COMPETITION_FRAGMENT_GAMEID", gameId)
            args.putParcelable("COMPETITION_FRAGMENT_BALLINFOBEAN", infoBean)
            fragment.arguments = args
            return fragment
        }
    }
}
