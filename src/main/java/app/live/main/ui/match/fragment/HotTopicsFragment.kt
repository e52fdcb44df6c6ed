/*
 * Gives BaseCommunityListFragment a match filter, so the inherited paging lists only that match's
 * posts.
 */
package app.live.main.ui.match.fragment

import android.os.Bundle
import app.home.fragment.BaseCommunityListFragment

/** The community posts about one match (its hot topics). */
class HotTopicsFragment : BaseCommunityListFragment() {
    /**
     * TopicListFragment uses 0 for its circle lists.
     */
    override fun getListType(): Int = 2

    /**
     * Built without newInstance, the null matchId is dropped before the request.
     */
    override fun getRequestParams(): Map<String, Any?> = mapOf("matchId" to arguments?.get("matchId"))

    companion object {
        fun newInstance(matchId: Long) = HotTopicsFragment().apply {
            arguments = Bundle().apply { putLong("matchId", matchId) }
        }
    }
}
