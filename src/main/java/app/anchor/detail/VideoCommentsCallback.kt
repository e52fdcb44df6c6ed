package app.anchor.detail

import android.view.View
import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.VideoDetailActivity
import com.evrobex.mitebex.model.CommentHotResult

/** The hot comments of a video: shown above the newest ones, or their block hidden when there are none. */
class VideoCommentsCallback(
    private val activity: VideoDetailActivity,
    clazz: Class<CommentHotResult>
) : ResultCallback<CommentHotResult>(clazz) {

    override fun handleData(result: CommentHotResult) {
        if (result.data.isNullOrEmpty()) {
            activity.updateRecommendVisibility(View.GONE)
        } else {
            activity.hotCommentAdapter?.setNewData(result.data)
            activity.updateRecommendVisibility(View.VISIBLE)
        }
    }
}
