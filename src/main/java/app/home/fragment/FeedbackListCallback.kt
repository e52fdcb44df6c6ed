/*
 * Applies the result of one feedback page request to the owning FeedbackListFragment. A result for
 * firstPage replaces the adapter's list or, on failure, shows the empty state. A result for a
 * later page appends its rows or ends the load-more gesture as failed. After success, the empty
 * holder follows whether the adapter holds any rows.
 */
package app.home.fragment

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.FeedbacksResult
import kotlinx.android.synthetic.main.fragment_feedback_list.*

class FeedbackListCallback(private val owner: FeedbackListFragment, private val requestPage: Int, resultClass: Class<FeedbacksResult>) :
    ResultCallback<FeedbacksResult>(resultClass) {

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        if (requestPage == owner.firstPage) {
            owner.refreshLayout?.setEnableLoadMore(false)
            owner.refreshLayout?.finishRefresh(false)
            owner.vsEmptyContentHolder?.showEmpty()
        } else {
            owner.refreshLayout?.setEnableLoadMore(true)
            owner.refreshLayout?.finishLoadMore(false)
        }
    }

    override fun onSuccess(response: FeedbacksResult) {
        // Set only on success, so a failed load-more is retried with the same page number.
        owner.currentPage = requestPage
        if (requestPage == owner.firstPage) {
            owner.feedbackAdapter?.setList(response.data?.rows)
            owner.refreshLayout?.finishRefresh(true)
        } else {
            response.data?.rows?.also {
                owner.feedbackAdapter?.addData(it)
            }
            owner.refreshLayout?.finishLoadMore(true)
        }
        if (!owner.feedbackAdapter?.data.isNullOrEmpty()) {
            owner.vsEmptyContentHolder?.hide()
        } else {
            owner.vsEmptyContentHolder?.showWithIcon()
        }
        // For example, page 2 of 3 keeps load-more on, and page 3 of 3 turns it off.
        owner.refreshLayout?.setEnableLoadMore(response.data.page.toInt() < response.data.pages.toInt())
    }
}
