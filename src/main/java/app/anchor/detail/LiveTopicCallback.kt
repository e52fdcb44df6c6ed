/*
 * Fills a live room's topic panel from a topic detail response, then sets up the reply list under
 * it. handleData writes the author, text, first image, time and like state into the activity's
 * views, creates a new RoomTopicReplyAdapter in activity.topicAdapter, and asks the activity to
 * load the first page of replies. Pull to refresh and load more both go back through
 * activity.requestTopicReplies, with firstPage or pageIndex + 1. Liking a reply posts to the
 * server, and the row is redrawn only after that post succeeds.
 */
package app.anchor.detail

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.RoomTopicReplyAdapter
import app.live.util.LiveApi
import app.live.util.ImageEngine
import app.live.util.ResultCallback
import app.live.util.TextLinkUtils
import app.ui.DividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.RoomTopicDetailBean
import com.evrobex.mitebex.model.RoomTopicDetailResult
import com.evrobex.mitebex.model.RoomTopicReplyBean
import com.evrobex.mitebex.widgets.LoadingHeader
import java.text.SimpleDateFormat

/**
 * When roomId is null, no reply page is ever requested: not on first load, not on refresh, and not
 * on load more.
 */
class LiveTopicCallback(
    val activity: LiveDetailActivity,
    val roomId: Long?,
    type: Class<RoomTopicDetailResult>
) : ResultCallback<RoomTopicDetailResult>(type) {
    override fun handleData(result: RoomTopicDetailResult) {
        // If the response has no data, nothing on screen changes and no replies are requested.
        result.data?.let { detail ->
            activity.findViewById<SimpleDraweeView>(R.id.sdvAnchorAvatar)
                ?.setImageURI(detail.userImg)
            activity.findViewById<TextView>(R.id.sdvAnchorName)
                ?.text = detail.nickname
            activity.findViewById<TextView>(R.id.tvTopicTitle)?.text = detail.title
            activity.findViewById<TextView>(R.id.tvTopicTitle)?.visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tvTopicContent)?.text = detail.content
            // Only the first image is shown. With a null or empty list the image view is hidden,
            // so onImageClick can never run without an image.
            if (!detail.images.isNullOrEmpty()) {
                activity.findViewById<SimpleDraweeView>(R.id.sdvTopicImage)?.visibility =
                    View.VISIBLE
                activity.findViewById<SimpleDraweeView>(R.id.sdvTopicImage)
                    ?.setImageURI(detail.images[0])
                activity.findViewById<SimpleDraweeView>(R.id.sdvTopicImage)?.setOnClickListener {
                    onImageClick(detail, activity, it)
                }
            } else {
                activity.findViewById<SimpleDraweeView>(R.id.sdvTopicImage)?.visibility = View.GONE
            }

            // The pattern gives month-day and 24-hour time, for example 03-07 14:05.
            activity.findViewById<TextView>(R.id.tvTopicTime)?.text = TextLinkUtils.formatCreateTime(
                SimpleDateFormat("MM-dd HH:mm"),
                detail.deployDate
            )
            // A null agreeCount sets null text, so the count shows blank rather than 0.
            activity.findViewById<TextView>(R.id.tvLikeTopicNum)?.text =
                detail.agreeCount?.toString()
            // Only isAgree == 1 counts as liked. A value of 0, any other number, or null shows the
            // not-liked state.
            activity.findViewById<TextView>(R.id.tvLikeTopicNum)?.isSelected =
                detail.isAgree == 1
            activity.findViewById<ImageView>(R.id.ivLikeTopicBtn)?.isSelected = detail.isAgree == 1

            activity.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic)?.setOnRefreshListener { refreshLayout ->
                onRefresh(refreshLayout)
            }
            activity.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic)
                ?.setOnLoadMoreListener { refreshLayout ->
                    onLoadMore(refreshLayout)
                }
            activity.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic)?.setEnableAutoLoadMore(true)
            activity.findViewById<SmartRefreshLayout>(R.id.refreshLayoutTopic)
                ?.setRefreshHeader(LoadingHeader(activity))

            activity.findViewById<RecyclerView>(R.id.rvTopicReply)?.addItemDecoration(
                DividerDecoration(
                    activity,
                    activity.resources?.getDimension(R.dimen.dp_4),
                    null, null, 2131099978
                )
            )
            activity.findViewById<RecyclerView>(R.id.rvTopicReply)
                ?.layoutManager = LinearLayoutManager(activity)
            // A new adapter with no data replaces any earlier one, so replies shown before this
            // response are dropped until the request below fills the list again.
            activity.topicAdapter =
                RoomTopicReplyAdapter(null)
            activity.findViewById<RecyclerView>(R.id.rvTopicReply)
                ?.adapter = activity.topicAdapter
            // The first page is requested before the child click listener is attached. Because the
            // request completes later, the listener is in place before any rows appear.
            roomId?.let { activity.requestTopicReplies(it, activity.firstPage) }
            activity.topicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
                onReplyLikeClick(adapter, view, position)
            }
        }
    }

    /**
     * Builds a one-item list from the first image's path and opens the external preview at index 0
     * of that list.
     */
    private fun onImageClick(detail: RoomTopicDetailBean, activity: LiveDetailActivity, view: View) {
        val selectList = arrayListOf<LocalMedia>()
        val image = LocalMedia()
        image.path = detail.images[0]
        selectList.add(image)
        val saveDirectory = StringBuilder()
            .append(activity.getExternalFilesDir(null)?.absolutePath)
            .append("/")
            .append("images")
            .append("/").toString()
        PictureSelector.create(activity)
            .themeStyle(R.style.picture_Sina_style)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向
            .isNotPreviewDownload(true)
            .imageEngine(ImageEngine.getInstance())
            .compressSavePath(saveDirectory)
            .openExternalPreview(0, selectList)
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        roomId?.let { activity.requestTopicReplies(it, activity.firstPage) }
    }

    /**
     * The page after the activity's current pageIndex is requested, so a pageIndex of 2 asks for
     * page 3.
     */
    private fun onLoadMore(refreshLayout: RefreshLayout) {
        roomId?.let { activity.requestTopicReplies(it, activity.pageIndex + 1) }
    }

    private fun onReplyLikeClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only the two like views on a reply row are handled. Clicks on any other child view are
        // ignored.
        if (view.id != R.id.agree_count_tv && view.id != R.id.agree_tv) {
            return
        }
        val reply = activity.topicAdapter!!.getItem(position) as RoomTopicReplyBean
        // A request is sent only when isAgree is exactly 0. Null or 1 sends nothing, so there is
        // no unlike and no repeated like from here.
        if (reply.isAgree != null && reply.isAgree == 0) {
            // A reply with no replyId cannot be liked and is skipped silently.
            reply.replyId?.let { replyId ->
                LiveApi
                    .postRequest(
                        activity, "live-api/v2.0.0/roomtopic/replyAgree",
                        linkedMapOf<String, Any>("rid" to replyId),
                        null, object : ResultCallback<BaseResult>(BaseResult::class.java) {
                            // On success only the local flag changes, and the agree count is not
                            // changed here. On failure this method is not called, so the row stays
                            // as it was.
                            override fun handleData(data: BaseResult) {
                                reply.isAgree = 1
                                adapter.notifyItemChanged(position)
                            }
                        }
                    )
            }
        }
    }
}
