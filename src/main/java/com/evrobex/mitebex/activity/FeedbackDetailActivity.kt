/*
 * Shows one feedback record. initView fills the category title, status, time and content from a
 * FeedbackBean passed in the intent under "record_key" and keeps its id. loadData2 then posts that
 * id to the feedback-detail endpoint and refills the same views from the response. It also shows a
 * four-column image grid and a reply section when the response has them. Tapping an image opens
 * PictureSelector's external preview over all of the record's images, starting at the tapped one.
 */
package com.evrobex.mitebex.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import java.text.SimpleDateFormat
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import app.anchor.detail.BaseActivity
import app.live.adapter.ImageUrlAdapter
import app.live.util.LiveApi
import app.live.util.ImageEngine
import app.live.util.ItemSpacingDecoration
import app.live.util.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.FeedbackBean
import com.evrobex.mitebex.model.FeedbackDetailResult
import kotlinx.android.synthetic.main.activity_feedback_detail.*

/*
*意见反馈详情页面
 */
class FeedbackDetailActivity : BaseActivity() {
    // Formats whole timestamps to minute precision, as in year/month/day hour:minute.
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
    // Stays null when the extra is missing or is not a FeedbackBean; loadData2 then returns
    // without sending any request.
    private var feedbackId: Long? = null

    override fun initView() {
        val r = intent.getSerializableExtra("record_key")
        // The safe cast turns a wrong extra type into null, which leaves every view at its layout
        // default.
        val feedback = r as? FeedbackBean
        feedbackId = feedback?.id
        if (feedback != null) {
            tvFeedbacDetailTitle.text = "${getString(R.string.feedback_item_category)}${feedback.categoryName}"
            this.updateProcessState(feedback.processResult!!)
            // createTime holds seconds, and multiplying by 1000L gives the milliseconds
            // SimpleDateFormat expects; 60 seconds becomes 60000 ms.
            tvFeedbackDetailTime?.text = dateFormat.format(feedback.createTime!!*1000L)
            tvFeedbackDetailContent?.text = feedback.content
        }
    }

    override fun loadData2() {
        val id = feedbackId ?: return
        LiveApi.instance.postRequestDefault(this,
            "live-api/v1.5.9/userfeedback/getFeedbackDetail",
            linkedMapOf(
                "id" to id
            ),
            object : ResultCallback<FeedbackDetailResult>(FeedbackDetailResult::class.java) {
                override fun handleData(result: FeedbackDetailResult) {
                    // A response without data keeps whatever initView already showed.
                    val feedback = result.data ?: return
                    tvFeedbacDetailTitle?.text = "${getString(R.string.feedback_item_category)}${feedback.categoryName}"
                    this@FeedbackDetailActivity.updateProcessState(feedback.processResult!!)
                    tvFeedbackDetailTime?.text = dateFormat.format(feedback.createTime!!*1000L)
                    tvFeedbackDetailContent?.text = feedback.content
                    // The image grid is only revealed for a non-null, non-empty list; otherwise it
                    // keeps its layout visibility.
                    feedback.images?.let { images ->
                        if (images.isNotEmpty()) {
                            tvFeedbackDetailImages?.isVisible = true
                            val feedImage = tvFeedbackDetailImages
                            // Four columns means five images take two rows: four in the first and
                            // one in the second.
                            feedImage?.layoutManager = GridLayoutManager(this@FeedbackDetailActivity, 4)
                            feedImage.addItemDecoration(ItemSpacingDecoration(this@FeedbackDetailActivity, bottomRes = R.dimen.item_gap_m))
                            val imagesAdapter = ImageUrlAdapter(images)
                            feedImage.adapter = imagesAdapter
                            // The adapter position indexes images directly, because
                            // openImagePreview builds its media list in the same order.
                            imagesAdapter.setOnItemClickListener { adapter, view, position ->
                                openImagePreview(images, this@FeedbackDetailActivity, adapter, view, position)
                            }
                        }
                    }
                    // The reply block appears only when replyContent is non-empty; processTime is
                    // also in seconds and is converted the same way as createTime.
                    if (!TextUtils.isEmpty(feedback.replyContent)) {
                        tvFeedbacDetailReplyContainer?.isVisible = true
                        tvFeedbackDetailReplyTime?.text = dateFormat.format(feedback.processTime!!*1000L)
                        tvFeedbackDetailReplyContent?.text = feedback.replyContent
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_detail)
    }

    // Only state 1 counts as processed and is shown in yellow; any other value, such as 0 or 2, is
    // shown as waiting in black.
    fun updateProcessState(state: Int) {
        if (state == 1){
            tvFeedbackDetailState?.text = getString(R.string.feedback_processed)
            tvFeedbackDetailState?.setTextColor(resources.getColor(R.color.font_yellow))
        }else{
            tvFeedbackDetailState?.text = getString(R.string.feedback_waitting)
            tvFeedbackDetailState?.setTextColor(resources.getColor(R.color.font_black))
        }
    }

    companion object {
        fun openImagePreview(
            imageList: List<String>,
            activity: FeedbackDetailActivity,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // One LocalMedia is built per URL, in list order, so the clicked position points at
            // the same image in the preview.
            val selectList = mutableListOf<LocalMedia>()
            for (model in imageList) {
                selectList.add(LocalMedia().apply {
                    path = model
                })
            }
            if (selectList.isNotEmpty()) {
                val store = "${activity.getContext()?.getExternalFilesDir(null)?.absolutePath}/images/"
                // The preview opens at position within selectList and uses the shared ImageEngine
                // to load each path.
                PictureSelector.create(activity)
                    .themeStyle(R.style.picture_default_style)
                    .compressSavePath(store)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .isNotPreviewDownload(true)
                    .imageEngine(ImageEngine.getInstance())
                    .openExternalPreview(position, selectList)
            }
        }
    }
}
