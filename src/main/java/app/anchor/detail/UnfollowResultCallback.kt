/*
 * Undoes the unfollow that UnfollowAnchorListener applied before calling addAttention. On error,
 * after the base toast, it sets followed back to true, restores the cancel-follow label and
 * refreshes the same row. Success needs no further work, so handleData is empty.
 */
package app.anchor.detail

import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.PopularAnchorsActivity
import com.evrobex.mitebex.model.AnchorInfoBean
import com.evrobex.mitebex.model.BaseResult
import app.live.adapter.AnchorInfoAdapter
import app.live.util.ResultCallback

/**
 * 取消关注时的添加关注结果api处理
 *
 * @param anchor 主播数据，用于回滚数据
 * @param followText 文本，用于回滚文本显示
 * @param activity PopularAnchorsActivity，用于获取文本资源
 * @param adapter RecyclerView.Adapter，用于回滚item显示
 * @param position Int，用于显示item是哪一个
 * @param clazz Class<BaseResult>，取消关注的返回数据处理
 */
class UnfollowResultCallback(private val anchor: AnchorInfoBean, private val followText: TextView?, private val activity: PopularAnchorsActivity, private val adapter: AnchorInfoAdapter?, private val position: Int?, clazz: Class<BaseResult>) : ResultCallback<BaseResult>(clazz) {
    /**
     * The rollback lives in showErrorToast, so it happens only on the failure paths where
     * ResultCallback calls this method. As in UnfollowAnchorListener, position must be non-null
     * when adapter is set.
     */
    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        anchor.followed = true
        followText?.text = activity.getString(R.string.label_popular_anchor_cancel_follow)
        adapter?.notifyItemChanged(position!!)
    }

    override fun handleData(result: BaseResult) {}
}
