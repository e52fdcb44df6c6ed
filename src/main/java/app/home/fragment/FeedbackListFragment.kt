/*
 * Shows the user's feedback records as a paged list with pull-to-refresh and load-more. Every load
 * posts page and pageSize to the feedback API with a FeedbackListCallback, which writes rows into
 * feedbackAdapter, advances currentPage and closes the refresh layout's gesture. Refresh always
 * asks for firstPage and load-more asks for currentPage + 1. Tapping a row opens the detail screen
 * with that row's bean.
 */
package app.home.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.adapter.FeedbackAdapter
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.FeedbackDetailActivity
import com.evrobex.mitebex.model.FeedbackBean
import com.evrobex.mitebex.model.FeedbacksResult
import com.evrobex.mitebex.widgets.LoadingHeader
import kotlinx.android.synthetic.main.fragment_feedback_list.*

class FeedbackListFragment: TabFragment(R.layout.fragment_feedback_list) {
    var feedbackAdapter: FeedbackAdapter? = null

    override val pageSize = 40
    val firstPage = 1
    // Last page loaded successfully; only FeedbackListCallback.onSuccess moves it.
    var currentPage = firstPage

    private fun loadFeedbacks(page: Int){
        // The callback keeps the requested page so it can tell a refresh result from a load-more
        // result.
        LiveApi.instance.postRequestDefault(context, "live-api/v1.5.9/userfeedback/getFeedbacks", linkedMapOf<String, Any>("page" to page, "size" to pageSize), FeedbackListCallback(this, page, FeedbacksResult::class.java))
    }

    override fun initView() {
        rvFeedbackList.layoutManager = LinearLayoutManager(context)
        rvFeedbackList.addItemDecoration(
            ItemSpacingDecoration(context, leftRes = R.dimen.base12dp, topRes = R.dimen.base5dp2, rightRes = R.dimen.base12dp, bottomRes = R.dimen.base5dp2))
        feedbackAdapter = FeedbackAdapter()
        rvFeedbackList.adapter = feedbackAdapter
        // 设置刷新监听器
        refreshLayout?.setOnRefreshListener {
            loadFeedbacks(firstPage)
        }

        refreshLayout?.setOnLoadMoreListener {
            loadFeedbacks(currentPage + 1)
        }

        refreshLayout?.setEnableAutoLoadMore(true)
        // 设置刷新头
        refreshLayout?.setRefreshHeader(LoadingHeader(requireContext()))
        // 设置列表项点击事件
        feedbackAdapter?.setOnItemClickListener { adapter, view, position ->
            try {
                // The cast and the index sit inside the try, so a stale position or a
                // non-FeedbackBean item only prints a stack trace.
                val data = adapter.data[position] as FeedbackBean
                val intent = Intent(context, FeedbackDetailActivity::class.java)
                intent.putExtra("record_key", data)
                context?.startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // 设置空视图状态改变监听器
        vsEmptyContentHolder?.onStateChangedListener = {empty: Boolean ->
            rvFeedbackList?.visibility = if (!empty) View.VISIBLE else View.GONE
        }
    }

    override fun initListeners() {
        // First load; later pages come only from the refresh and load-more listeners.
        loadFeedbacks(firstPage)
    }

}
