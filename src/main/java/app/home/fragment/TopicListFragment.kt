package app.home.fragment

import android.os.Bundle

/** The posts of one circle, the newest (sort 1) or the hottest (sort 2) first. */
class TopicListFragment : BaseCommunityListFragment() {
    override fun getListType(): Int = 0

    override fun getRequestParams(): Map<String, Any?> =
        mapOf("circleId" to arguments?.get("circleId"), "sort" to arguments?.getInt("sort"))

    companion object {
        fun newInstance(circleId: Long?, sort: Int) = TopicListFragment().apply {
            arguments = Bundle().apply {
                circleId?.let { putLong("circleId", it) }
                putInt("sort", sort)
            }
        }
    }
}
