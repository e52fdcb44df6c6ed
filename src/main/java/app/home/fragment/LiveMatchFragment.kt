/*
 * Shows only matches whose gameState is above zero. It keeps the unfiltered list from toMatchBeans
 * so that incoming score payloads can be compared with it. When a payload moves a match into a
 * different state class, the list is reloaded instead of applying the payloads. Otherwise
 * ScoreListFragment handles the payloads.
 */
package app.home.fragment

import androidx.recyclerview.widget.RecyclerView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.MatchScoreBean
import com.evrobex.mitebex.model.ScorePayloadBean

class LiveMatchFragment : ScoreListFragment() {

    private var matches: List<MatchScoreBean>? = null

    override fun onScorePayloads(payloads: List<ScorePayloadBean>?) {
        if (!payloads.isNullOrEmpty() && matches?.isNotEmpty() == true) {
            for (match in matches!!) {
                for (payload in payloads) {
                    if (payload.matchId?.equals(match.matchId) == true) {
                        // Both states are reduced to their sign. For example, gameState 0 and
                        // matchState 2 give 0 and 1, which causes a reload. gameState 3 and
                        // matchState 1 both give 1, so there is no reload.
                        val oldLiveMatch = if (match.gameState > 0) {
                            1
                        } else if (match.gameState == 0) {
                            0
                        } else {
                            -1
                        }
                        val newLiveMatch = if (payload.matchState > 0) {
                            1
                        } else if (payload.matchState == 0) {
                            0
                        } else {
                            -1
                        }
                        // the match changed its state, so the list of live matches is reloaded
                        if (newLiveMatch != oldLiveMatch) {
                            view?.findViewById<RecyclerView?>(R.id.rvScoreRecyclerView)
                                ?.post {
                                    loadMatches(true)
                                }
                            // Returning skips super for all payloads, including those for other
                            // matches.
                            return
                        }
                    }
                }
            }
        }
        super.onScorePayloads(payloads)
    }

    override fun initView() {
        super.initView()
        emptyHint = "暂无进行中的比赛"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun toMatchBeans(matches: List<MatchScoreBean>?): List<MatchScoreBean>? {
        // The full list is stored so that matches about to become live are also checked against
        // payloads.
        this.matches = matches
        return matches?.filter { it.gameState > 0 }
    }

    override fun isGroupedByDate(): Boolean {
        return false
    }
}
