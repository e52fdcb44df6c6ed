/*
 * A RecyclerView adapter for a grid of picked images that ends in an "add" cell until maxCount
 * images are present. mData is the list given to the constructor. A tap on delete removes from
 * that list in place, so the caller's list changes too. A tap on an image opens a preview at that
 * index. The add cell opens the gallery picker with the current images preselected. The adapter
 * does not read the picker's result; the result goes back to mAct under request code 188.
 */
package com.evrobex.mitebex.adapter

import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.util.ImageEngine
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.view.RoundImageView
import com.bumptech.glide.Glide

class AddImageAdapter(
    private val mAct: BaseActivity,
    private val maxCount: Int, private var mData: MutableList<LocalMedia>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * For example, with maxCount 3, two images give 3 items (two images plus the add cell), and
     * three images also give 3, with no add cell.
     */
    override fun getItemCount(): Int {
        return if (mData.size >= maxCount) {
            mData.size
        } else {
            mData.size + 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as AddImageViewHolder
        // The index equal to mData.size exists only while there are fewer than maxCount images,
        // and it is the add cell.
        if (position != mData.size) {
            viewHolder.addLayout.visibility = View.GONE
            viewHolder.deleteIcon.visibility = View.VISIBLE
            viewHolder.imageView.visibility = View.VISIBLE
            Glide.with(mAct).load(mData[position].path).centerCrop().into(viewHolder.imageView)

        } else {
            viewHolder.addLayout.visibility = View.VISIBLE
            viewHolder.deleteIcon.visibility = View.GONE
            viewHolder.imageView.visibility = View.GONE
        }
        // Listeners are set again on every bind and capture the position of that bind; the unused
        // ones are harmless because hidden views take no taps.
        viewHolder.imageView.setOnClickListener {
            PictureSelector.create(mAct)
                .themeStyle(R.style.picture_white_style) // xml设置主题
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isNotPreviewDownload(false) // 预览图片长按是否可以下载
                .imageEngine(ImageEngine.getInstance())
                .openExternalPreview(position, mData)

        }
        viewHolder.deleteIcon.setOnClickListener {
            // After the removal, notifyDataSetChanged rebinds every cell, so the add cell
            // reappears once the count drops below maxCount.
            mData.remove(mData[position])
            notifyDataSetChanged()
        }
        viewHolder.addLayout.setOnClickListener {
            // maxSelectNum(maxCount) together with selectionData(mData) caps the whole selection
            // and preselects the current images.
            PictureSelector.create(mAct)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngine.getInstance())
                .theme(R.style.picture_white_style) // 主题样式设置
                .isWeChatStyle(false)// 是否开启微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setLanguage(0)// 设置语言
                .isPageStrategy(true)// 是否开启分页策略
                .isWithVideoImage(false)// 图片和视频是否可以同选
                .isMaxSelectEnabledMask(true)// 选择数到了时，备选数是否开启遮罩
                .maxSelectNum(maxCount)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .isReturnEmpty(true)// 未选择数据时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalImageControl(false)// 是否显示原图控制按钮
                .selectionMode(2)// 多选
                .isPreviewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .isEnableCrop(false)// 是否裁剪 true or false
                .isCompress(true)// 是否压缩 true or false
                .synOrAsy(true)// 同步true或异步false 压缩
                .isGif(false)// 是否显示gif图片 true or false
                .isOpenClickSound(false)// 是否开启点击声音
                .selectionData(mData)// 传入已选图片
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(188)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent but attachToRoot false keeps the item layout params and leaves
        // attaching to the RecyclerView.
        return AddImageViewHolder(
            LayoutInflater.from(mAct).inflate(
                R.layout.layout_add_image_item,
                parent,
                false
            )
        )
    }

    class AddImageViewHolder(view: View) :
        BaseViewHolder(view) {
        /**
         * The !! calls fail as soon as the holder is created if the item layout lacks any of these
         * ids.
         */
        val addLayout: RelativeLayout = view.findViewById(R.id.rl_addImage)!!
        val deleteIcon: ImageView = view.findViewById(R.id.ivDel)!!
        val imageView: RoundImageView = view.findViewById(R.id.sdvImage)!!
    }
}
