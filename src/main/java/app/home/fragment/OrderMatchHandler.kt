/*
 * Applies the result of a reserved-match query to the match list. When the query returned rows and
 * there are schedule items to check, a background thread sets isOrder on every item whose game_id
 * equals an order's match_id. It then posts to the rvMatchList view so the adapter redraws just
 * those rows by their index on the main thread.
 */
package app.home.fragment

import androidx.recyclerview.widget.RecyclerView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.OrderResult
import com.evrobex.mitebex.model.ScheduleLiveBean

/**
 * Handles the user's reserved-match result: marks the matching schedule items
 * as ordered on a worker thread and refreshes them on the list.
 */
class OrderMatchHandler(
    private val orderedMatches: List<ScheduleLiveBean>,
    private val host: MatchListFragment,
) : (OrderResult?) -> Unit {

    override operator fun invoke(result: OrderResult?) {
        // Missing or empty rows, like an empty orderedMatches, start no thread.
        val hasData = result?.data?.rows != null && !result.data!!.rows.isNullOrEmpty()
        if (!orderedMatches.isNullOrEmpty() && hasData) {
            Thread(Runnable {
                // 执行耗时操作
                markOrdered(result!!, orderedMatches, host)
            }).start()
        }
    }

    companion object {
        fun markOrdered(orderResult: OrderResult, orderedMatches: List<ScheduleLiveBean>, host: MatchListFragment) {
            val chg = ArrayList<ScheduleLiveBean>()
            for (order in orderResult.data.rows) {
                for (match in orderedMatches) {
                    // Items already marked are skipped, so each changed item enters chg once.
                    if (match.game_id == order.match_id && match.isOrder != true) {
                        match.isOrder = true
                        chg.add(match)
                    }
                }
            }
            // 回到主线程刷新变化的条目
            host.view?.findViewById<RecyclerView>(R.id.rvMatchList)?.post {
                notifyChanged(chg, host)
            }
        }

        private fun notifyChanged(chg: List<ScheduleLiveBean>, host: MatchListFragment) {
            for (f in chg) {
                host.matchListAdapter?.notifyItemChanged(f.index)
            }
        }
    }
}
