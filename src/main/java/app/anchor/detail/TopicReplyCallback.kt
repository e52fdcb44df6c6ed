/*
 * Loads pages of topic replies into the topicAdapter of LiveDetailActivity and drives the
 * refreshLayoutTopic layout. tabType carries the requested page: a value equal to
 * activity.firstPage means a refresh that replaces the list, any other value a load-more that
 * appends.
 */
package app.anchor.detail

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.RoomTopicReplyResult
import app.live.util.ResultCallback

class TopicReplyCallback(
    private val activity: LiveDetailActivity,
    private val tabType: Int,
    clazz: Class<RoomTopicReplyResult>
) : ResultCallback<RoomTopicReplyResult>(clazz) {

    override fun showErrorToast(code: Int?, message: String?) {
        super.showErrorToast(code, message)
        // A failed refresh also turns load-more off, while a failed load-more leaves it enabled
        // for another attempt.
        if (tabType == activity.firstPage) {
            (activity.findCachedView<View>(R.id.refreshLayoutTopic) as SmartRefreshLayout?)?.setEnableLoadMore(false)
            (activity.findCachedView<View>(R.id.refreshLayoutTopic) as SmartRefreshLayout?)?.finishRefresh(false)
        } else {
            (activity.findCachedView<View>(R.id.refreshLayoutTopic) as SmartRefreshLayout?)?.setEnableLoadMore(true)
            (activity.findCachedView<View>(R.id.refreshLayoutTopic) as SmartRefreshLayout?)?.finishLoadMore(false)
        }
    }

    override fun onSuccess(response: RoomTopicReplyResult) {
        // pageIndex is set only here, after a successful response. Load-more stays enabled while
        // page < pages: page 2 of 5 keeps it on, page 5 of 5 turns it off.
        activity.pageIndex = tabType
        val rows = response.data?.rows
        if (tabType == activity.firstPage) {
            activity.topicAdapter?.setList(rows)
            (activity.findCachedView<View>(R.id.refreshLayoutTopic) as SmartRefreshLayout?)?.finishRefresh(true)
        } else {
            activity.topicAdapter?.addData(rows!!)
            (activity.findCachedView<View>(R.id.refreshLayoutTopic) as SmartRefreshLayout?)?.finishLoadMore(true)
        }
        (activity.findCachedView<View>(R.id.refreshLayoutTopic) as SmartRefreshLayout?)?.setEnableLoadMore(
            response.data.page.toInt() < response.data.pages.toInt()
        )
    }

    override fun onFinish() {
        // The empty view is inflated and installed on every finish, replacing any previous one.
        val emptyView: View = LayoutInflater.from(activity.mCxt).inflate(R.layout.emptyview, null)
        (emptyView.findViewById<View>(R.id.tv_emptytext) as TextView).setText(R.string.room_bonus_no_data)
        activity.topicAdapter?.setEmptyView(emptyView)
    }
}
