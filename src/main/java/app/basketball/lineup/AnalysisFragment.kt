/*
 * Shows the analysis page of a match, extending MatchInfoFragment with a game request and three
 * tabs that filter team detail. newInstance stores the game id, match type and ball info in the
 * arguments, and loadData reads the game id back from them. Each tab click reads analysisBean,
 * which starts null.
 */
package app.basketball.lineup

import android.os.Bundle
import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.AnalysisBean
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.AnalysisResultBean
import app.live.util.LiveApi

class AnalysisFragment : MatchInfoFragment() {

    var analysisBean: AnalysisBean? = null


    override fun loadData() {
        super.loadData()
        // Uses the same key that newInstance writes. A fragment built without arguments requests
        // game id 0.
        val gameId = arguments?.getLong("COMPETITION_FRAGMENT_GAMEID", 0) ?: 0L
        LiveApi.instance.getFbGameData(
            context,
            mapOf("gameId" to gameId),
            3,
            FootballAnalysisCallback(this, AnalysisResultBean::class.java)
        )
    }

    override fun initView() {
        super.initView()
        // Tab 1 is selected by default.
        updateTabSelection(1)
        val tvAll = requireView().findViewById<TextView>(R.id.tvAll)
        tvAll?.setOnClickListener {
            // Clicks on the tab that is already selected do nothing, so the detail is not rebuilt.
            if (!it.isSelected) {
                updateTabSelection(1)
                // setTeamDetail receives null while analysisBean or its league_rank is still
                // unset.
                setTeamDetail(analysisBean?.league_rank?.zong)
            }
        }
        // Unlike tvAll, tvHome and tvAway are asserted non-null, so the layout must contain them
        // or initView throws.
        requireView().findViewById<TextView>(R.id.tvHome)!!.setOnClickListener {
            if (!it.isSelected) {
                updateTabSelection(2)
                setTeamDetail(analysisBean?.league_rank?.zhu)
            }
        }
        requireView().findViewById<TextView>(R.id.tvAway)!!.setOnClickListener {
            if (!it.isSelected) {
                updateTabSelection(3)
                setTeamDetail(analysisBean?.league_rank?.ke)
            }
        }
    }

    override fun getMatchType(): Int {
        return 1
    }

    companion object {
        fun newInstance(
            matchType: Int,
            gameId: Long,
            ballInfoBean: BallInfoBean
        ): AnalysisFragment {
            // The values are passed through the Bundle so they survive the fragment being
            // recreated from its arguments.
            val fragment = AnalysisFragment()
            val bundle = Bundle()
            bundle.putLong("COMPETITION_FRAGMENT_GAMEID", gameId)
            bundle.putInt("COMMON_GAME_TYPE", matchType)
            bundle.putParcelable("COMPETITION_FRAGMENT_BALLINFOBEAN", ballInfoBean)
            fragment.arguments = bundle
            return fragment
        }
    }

}
