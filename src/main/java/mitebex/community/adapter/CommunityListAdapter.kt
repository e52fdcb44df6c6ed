/*
 * Renders community posts into item_common_comment rows and handles its own taps. A row tap opens
 * the post's detail screen with the whole bean as an extra. Child taps on the image, avatar or
 * match line open an image preview, the author's expert page or the match details. Every bind runs
 * through the payload overload, which either refreshes only the read count or rebinds the whole
 * row. showUserInfo and showMatchInfo are read on each bind, so changing them affects only rows
 * bound afterwards.
 */
package mitebex.community.adapter

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CircleDynamicDetailActivity
import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.activity.ExpertPageActivity
import com.evrobex.mitebex.model.CommunityListBean
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.widgets.LevelView
import com.bumptech.glide.Glide
import app.live.util.ImageEngine
import app.live.util.TextLinkUtils.formatCreateTime
import common.util.DensityUtils
import java.text.SimpleDateFormat

class CommunityListAdapter :
    BaseQuickAdapter<CommunityListBean, BaseViewHolder>(R.layout.item_common_comment, null),
    OnItemChildClickListener, OnItemClickListener {

    /**
     * Shared by the header label and the match line; the match time is in seconds and is
     * multiplied by 1000 before it is formatted here.
     */
    val dateFormat = SimpleDateFormat("MM-dd HH:mm")

    var showUserInfo = true
    var showMatchInfo = true

    /**
     * Height of iv_large as inflated, captured on the first bind that shows images, before any
     * bind has replaced it with 180dp; recycled holders may already carry 180dp, so this cached
     * value restores single-image rows.
     */
    private var layoutImageHeight: Int? = null

    init {
        // Only these three views report child clicks, and the adapter registers itself as both
        // listeners, so the owner does not need to wire them.
        addChildClickViewIds(R.id.img_content, R.id.tv_match_info, R.id.im_avatar)
        setOnItemChildClickListener(this)
        setOnItemClickListener(this)
    }


    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val bean: CommunityListBean = data[position]

        when (view.id) {
            R.id.img_content -> {
                val images = mutableListOf<LocalMedia>()
                // A null or empty image list leaves images empty, and the tap then does nothing.
                bean.imagesOrInfos?.forEach {
                    val media = LocalMedia()
                    media.path = it
                    images.add(media)
                }
                if (images.size > 0) {
                    val storageDir =
                        "${context.getExternalFilesDir(null)?.absolutePath}/images/"
                    // The cast requires the adapter's context to be an Activity; the preview
                    // always opens at the first image.
                    PictureSelector.create(context as Activity)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine(ImageEngine.getInstance())
                        .compressSavePath(storageDir)
                        .openExternalPreview(0, images)
                }
            }

            R.id.im_avatar -> {
                val userInfo = bean.userInfo
                // Without userInfo the avatar tap does nothing; otherwise the author's fields are
                // copied into an ExpertUserInfoBean for the expert page.
                userInfo?.let {
                    val expert = ExpertUserInfoBean()
                    expert.nickname = it.nickname
                    expert.uid = it.uid
                    expert.avatar = it.userImg
                    expert.level = it.userLevel

                    ExpertPageActivity.start(
                        context,
                        it.uid,
                        expert
                    )
                }
            }

            R.id.tv_match_info -> {
                val module = bean.matchInfo
                // tv_match_info is hidden when matchInfo is null, so this tap normally carries a
                // real match id and type.
                CompetitionDetailsActivity.start(
                    context,
                    module?.matchId,
                    module?.matchType,
                    null
                )
            }
        }
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val comment: CommunityListBean = data[position]
        val intent = Intent(context, CircleDynamicDetailActivity::class.java)
        // ANCHOR_ID is added only when the post has an author, while CIRCLE_ITEM is always sent.
        comment.userInfo?.let {
            intent.putExtra("ANCHOR_ID", it.uid)
        }
        intent.putExtra("CIRCLE_ITEM", comment)
        context.startActivity(intent)
    }

    override fun convert(holder: BaseViewHolder, item: CommunityListBean) {
        // The full bind passes an empty payload list, so both entry points share one code path.
        convert(holder, item, mutableListOf<Any>())
    }

    override fun convert(
        holder: BaseViewHolder,
        item: CommunityListBean,
        payloads: List<Any>
    ) {
        // Partial refresh: a payload map with key 1 set to true only updates the read count
        if (payloads.isNotEmpty()) {
            // If the first payload is not a Map, the test is still true, nothing is redrawn and
            // the method returns. An empty map falls through to a full rebind. For example,
            // [mapOf(1 to true)] updates only the read count.
            if ((payloads[0] as? Map<*, *>)?.isEmpty() != true) {
                payloads.forEach {
                    if (it is MutableMap<*, *> && it[1] == true) {
                        showReadCount(holder, item)
                    }
                }
                return
            }
        }
        if (showUserInfo) {
            // With showUserInfo set, the header group is shown and filled from the author and
            // topic; otherwise it is hidden as a whole.
            holder.setGone(R.id.bg_hide, false)
            val avatar = holder.getView<SimpleDraweeView>(R.id.im_avatar)
            avatar.setImageURI(item.userInfo?.userImg)
            holder.setText(R.id.tv_nickname, item.userInfo?.nickname)
            val levelView: LevelView = holder.getView(R.id.item_grade)
            levelView.setLevel(item.userInfo?.userLevel)
            val result = "${formatCreateTime(dateFormat, item.createdTime)} " +
                    context.resources.getString(R.string.circle_label) +
                    item.circleTopicSimpleInfo?.name
            holder.setText(R.id.tv_label, result)
            // The top badge shows only when isTop is exactly 1.
            holder.setGone(R.id.img_top, item.isTop != 1)
        } else {
            holder.setGone(R.id.bg_hide, true)
        }
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_content, item.content)

        val images: List<String>? = item.imagesOrInfos
        val size: Int
        var imageUrl: String? = null
        // Only the count and the first URL are kept, and only that first image is loaded into
        // iv_large.
        if (images != null && !images.isEmpty()) {
            size = images.size
            imageUrl = images[0]
        } else {
            size = 0
        }

        if (size <= 0) {
            holder.setGone(R.id.img_content, true)
        } else {
            holder.setGone(R.id.img_content, false)
            val imgContent = holder.getView<ImageView>(R.id.iv_large)
            // More than one image gives the preview a fixed 180dp height; one image keeps the layout height.
            val lp: ViewGroup.LayoutParams = imgContent.layoutParams
            // For example, a 3-image post sets 180dp, and a later 1-image post in the same holder
            // goes back to the cached height. Without the reset, it would keep 180dp.
            val layoutHeight = layoutImageHeight ?: lp.height.also { layoutImageHeight = it }
            lp.height = if (size > 1) DensityUtils.dp2px(context, 180.0) else layoutHeight
            imgContent.layoutParams = lp

            Glide.with(context)
                .asDrawable()
                .load(imageUrl)
                .placeholder(R.drawable.picture_loading)
                .into(imgContent)

            // For example, 3 images give "3" followed by the common_young string; a single image
            // hides the badge.
            if (size > 1) {
                holder.setGone(R.id.tv_img_count, false)
                holder.setText(
                    R.id.tv_img_count,
                    "$size" + context.resources.getString(R.string.common_young)
                )
            } else {
                holder.setGone(R.id.tv_img_count, true)
            }
        }

        val module = item.matchInfo
        // The match line needs both the flag and matchInfo. A missing time leaves an empty prefix
        // before the league and match names.
        if (showMatchInfo && module != null) {
            holder.setGone(R.id.tv_match_info, false)
            holder.setText(
                R.id.tv_match_info,
                (module.time?.let { dateFormat.format(it.toLong() * 1000) } ?: "") +
                        " " + module.leagueName + " " + module.matchName
            )
        } else {
            holder.setGone(R.id.tv_match_info, true)
        }

        // Every full bind ends with the read count, the same step the payload path uses.
        showReadCount(holder, item)
    }

    /**
     * A null readCount is shown as 0; this is public so the payload path and the full bind share
     * one formatter.
     */
    fun showReadCount(holder: BaseViewHolder, item: CommunityListBean) {
        holder.setText(
            R.id.tv_read_count,
            context.resources.getString(R.string.read_count_label) + (item.readCount ?: 0)
        )
    }
}
