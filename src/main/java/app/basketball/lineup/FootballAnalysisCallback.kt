/*
 * Handles the football analysis response for an AnalysisFragment by writing directly into that
 * fragment's views, adapters and analysisBean. On success it stores the data and reselects tab 1.
 * It then fills the ranking table, the history, upcoming and injury lists, the three rank meter
 * labels, the game count label and the win/draw/loss bar, hiding each section that has nothing to
 * show. A failed request and a response without data both show the empty state and hide the main
 * layout. Every view lookup goes through view?, so the calls do nothing once the fragment's view
 * is gone.
 */
package app.basketball.lineup

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnalysisResultBean
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.view.ProgressWinView

/**
 * The fragment is held for as long as this callback lives, and cls is passed to ResultCallback
 * unchanged.
 */
class FootballAnalysisCallback(
    val fragment: AnalysisFragment,
    cls: Class<AnalysisResultBean>
) : ResultCallback<AnalysisResultBean>(cls) {
    override fun showErrorToast(flag: Int?, msg: String?) {
        super.showErrorToast(flag, msg)
        // An error shows the same empty state as a response without data.
        fragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
        fragment.view?.findViewById<LinearLayout>(R.id.llMain)?.visibility = View.GONE
    }

    override fun handleData(response: AnalysisResultBean) {
        if (response.data == null){
            fragment?.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
            fragment?.view?.findViewById<LinearLayout>(R.id.llMain)?.visibility = View.GONE
        }else{
            fragment?.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
            fragment?.view?.findViewById<LinearLayout>(R.id.llMain)?.visibility = View.VISIBLE

            // The data is stored on the fragment first, so the block below and the game count code
            // after it both read this response. Tab 1 is reselected to match the zong ranking that
            // is loaded next.
            fragment?.analysisBean = response.data
            fragment?.updateTabSelection(1)
            fragment.analysisBean?.let {
                fragment?.setTeamDetail(it.league_rank?.zong)
                fragment?.raceMsgAdapter?.setList(it.v_history?.gamelist)
                if (it.v_history?.gamelist.isNullOrEmpty()) {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlHistory)?.visibility = View.GONE
                } else {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlHistory)?.visibility = View.VISIBLE
                }

                fragment?.homeAdapter?.setList(it.h_history?.gamelist)
                if (it.h_history?.gamelist.isNullOrEmpty()) {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlHome)?.visibility = View.GONE
                } else {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlHome)?.visibility = View.VISIBLE
                }

                fragment?.awayAdapter?.setList(it.a_history?.gamelist)
                if (it.a_history?.gamelist.isNullOrEmpty()) {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlAway)?.visibility = View.GONE
                } else {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlAway)?.visibility = View.VISIBLE
                }

                // The future adapters are set only when game_future exists; otherwise they keep
                // whatever they held before.
                it.game_future?.let { futureBean ->
                    fragment?.homeAfterAdapter?.setList(futureBean.home)
                    fragment?.awayAfterAdapter?.setList(futureBean.away)
                }
                if (it.game_future?.home.isNullOrEmpty() && it.game_future?.away.isNullOrEmpty()) {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlAfter)?.visibility = View.GONE
                } else fragment?.view?.findViewById<RelativeLayout>(R.id.rlAfter)?.visibility = View.VISIBLE

                fragment?.homeInjuredAdapter?.setList(it.shangting?.home)
                fragment?.awayInjuredAdapter?.setList(it.shangting?.away)
                // The injury section's visibility depends only on shangting being present, so it
                // shows even when both of its lists are empty.
                if (it.shangting == null) {
                    fragment?.view?.findViewById<RelativeLayout>(R.id.rlInjury)?.visibility = View.GONE
                } else fragment?.view?.findViewById<RelativeLayout>(R.id.rlInjury)?.visibility = View.VISIBLE

                // Each rank meter label is filled only when its tongji exists; otherwise it keeps
                // its earlier text.
                it.v_history?.tongji?.let { data ->
                    fragment?.setMeterText(data, fragment.view?.findViewById<TextView>(R.id.tvHistoryRank))
                }
                it.h_history?.tongji?.let { data ->
                    fragment?.setMeterText(data, fragment.view?.findViewById<TextView>(R.id.tvHomeHistoryRank))
                }
                it.a_history?.tongji?.let { data ->
                    fragment?.setMeterText(data, fragment.view?.findViewById<TextView>(R.id.tvAwayHistoryRank))
                }

            }

            // The assertion relies on analysisBean having just been assigned from response.data,
            // which was checked as non-null above.
            val data = fragment.analysisBean!!.v_history?.tongji
            // The game count label is hidden when game_num is missing.
            val gameNum = data?.game_num
            fragment?.view?.findViewById<TextView>(R.id.tvGameNum)?.let { tv ->
                tv.text = "（近" + gameNum + "场）"
                tv.visibility = if (gameNum == null) View.GONE else View.VISIBLE
            }
            if (data != null) {
                // Draws are shown here, and any missing count becomes 0. For example, 5 wins, null
                // draws and 3 losses give a 5/0/3 split.
                fragment?.view?.findViewById<ProgressWinView>(R.id.pwHistory)?.let { progress ->
                    val winValue = data.sheng_num?.toInt() ?: 0
                    val drawValue = data.ping_num?.toInt() ?: 0
                    val loseValue = data.fu_num?.toInt() ?: 0
                    progress.winNum = winValue
                    progress.drawNum = drawValue
                    progress.loseNum = loseValue
                    progress.invalidate()
                }
            }
        }
    }
}
