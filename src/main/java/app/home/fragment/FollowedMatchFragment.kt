/*
 * Lists followed matches through ScoreListFragment's loading, but only when the user session has
 * user info. Otherwise it shows the empty state with a string resource, hides the list and ends
 * the refresh. When a row's follow state changes, that row is removed from the adapter.
 */
package app.home.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.util.UserSession
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.widgets.StateView

class FollowedMatchFragment : ScoreListFragment() {
    override fun onFollowChanged(position: Int) {
        adapter?.removeAt(position)
    }

    override fun loadMatches(b: Boolean?) {
        // The hint is set before the base load runs, so the base class can use it for an empty
        // result.
        emptyHint = "暂无关注的比赛"
        if (UserSession.instance.hasUserInfo()) {
            super.loadMatches(b)
        } else {
            requireView().findViewById<StateView>(R.id.vsEmptyContentHolder)
                ?.showContent(context?.getString(2131821144))
            requireView().findViewById<RecyclerView?>(R.id.rvScoreRecyclerView)?.visibility =
                View.GONE
            requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)
                ?.finishRefresh(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
