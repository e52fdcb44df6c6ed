/*
 * Serves as a base activity for screens that pick images into a four-column grid and upload them.
 * The add button is throttled and forwards to onImageAddClick, which subclasses fill in; the
 * picker's result arrives in onActivityResult and replaces selectedMedia, which the adapter shows.
 * uploadImages posts each picked file in its own request and records each outcome in uploadStates
 * by index. Once no index is pending, it hands the collected results to the callback, asking the
 * user first if any failed.
 */
package app.anchor.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.util.ActivityJumpGuard
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.widget.GridSpacingItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.qcloud.tuicore.util.ImageUtil
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.AddImageAdapter
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.ImageInfoBean
import com.evrobex.mitebex.model.UploadImageResult
import common.util.DensityUtils
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 通用图片选择基类
 * 提供：
 * - 图片选择器初始化与结果回调
 * - 网格显示的图片适配器管理
 * - 图片上传（按序记录状态，含失败提示）
 */
open class ImagePickerActivity : BaseActivity() {

    /** 已选择的图片（含本地压缩路径/原图路径） */
    @JvmField
    protected val selectedMedia: MutableList<LocalMedia> = ArrayList()

    /** 图片适配器 */
    protected lateinit var imageAdapter: AddImageAdapter

    /** 已选择图片对应的文件列表 */
    @JvmField
    protected val selectedFiles: MutableList<File> = ArrayList()

    /** 上传状态记录：0=未完成, 1=成功, -1=失败 */
    private val uploadStates: MutableMap<Int, Int> = LinkedHashMap()

    /**
     * "添加图片" 点击入口（供子类覆盖实现具体选择动作）
     */
    open fun onImageAddClick() {
        /* 子类实现具体选择逻辑 */
    }

    /**
     * 点击防抖：同一控件 1 秒内的重复点击被忽略，其余转发给 [onImageAddClick]
     */
    private fun onClickThrottled(view: View) {
        val id = view.id
        val currentTimeMillis = System.currentTimeMillis()
        // The last id and time live in ActivityJumpGuard, not in this activity, so the window is
        // shared with other code using it. Taps on the same view at 0 ms and 600 ms run once, a
        // tap at 1000 ms runs again, and a tap on a different view passes.
        if (ActivityJumpGuard.lastViewId != id ||
            currentTimeMillis - ActivityJumpGuard.lastClickTime >= 1000L
        ) {
            ActivityJumpGuard.lastViewId = id
            ActivityJumpGuard.lastClickTime = currentTimeMillis
            onImageAddClick()
        }
    }

    /**
     * 全局触摸事件分发：
     * - 触摸点不在当前焦点 EditText 区域时收起键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            val shouldHideInput = if (v is EditText) {
                val leftTop = intArrayOf(0, 0)
                v.getLocationInWindow(leftTop)
                val left = leftTop[0]
                val top = leftTop[1]
                val bottom = top + v.height
                val right = left + v.width
                // Edges count as outside: an EditText at left 20, top 100, 200 wide and 50 high
                // keeps the keyboard only for x strictly between 20 and 220 and y strictly between
                // 100 and 150.
                !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
            } else false
            if (shouldHideInput && v != null) {
                try {
                    val inputMethodManager =
                        v.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 初始化图片网格与"添加"按钮
     */
    override fun initView() {
        val rvImage = findViewById<RecyclerView>(R.id.rvImage)
        // imageAdapter is only set when the layout has rvImage, and onActivityResult and
        // clearSelection use it, so layouts relying on those need rvImage.
        if (rvImage != null) {
            rvImage.layoutManager = GridLayoutManager(getContext(), 4)

            val spacingPx = DensityUtils.dp2px(getContext(), 8.0)
            rvImage.addItemDecoration(
                GridSpacingItemDecoration(4, spacingPx, false)
            )
            // The adapter is given selectedMedia itself, so changing that list and calling
            // notifyDataSetChanged is how the grid is updated.
            imageAdapter = AddImageAdapter(this, getMaxCount(), selectedMedia)
            rvImage.adapter = imageAdapter
        }

        // The layout must contain tvSend, or the !! throws during initView.
        findViewById<TextView>(R.id.tvSend)!!.setOnClickListener { view ->
            onClickThrottled(view)
        }
    }

    /**
     * 接收图片选择结果：请求码为 188 且结果为 RESULT_OK 时，更新选中图片并刷新 UI
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 188) {
            PictureSelector.obtainMultipleResult(data).let { list ->
                if (list.size > 0) {
                    // A non-empty result replaces the whole selection rather than adding to it; an
                    // empty result keeps the previous one.
                    selectedMedia.clear()
                    selectedMedia.addAll(list)
                    imageAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 获取最大可选图片数量，子类可覆盖
     * @return 最大可选图片数量，默认为6
     */
    open fun getMaxCount(): Int = 6

    /** 初始化软键盘调节方式 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /** Drops the picked images, as after a partly failed upload the user confirms to go on. */
    fun clearSelection() {
        selectedMedia.clear()
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * 获取已选择的图片文件（优先使用压缩图）
     */
    fun getSelectedFiles(): List<File> = selectedFiles.also { files ->
        if (selectedMedia.size > 0) {
            // Rebuilds the selectedFiles field only when images are picked; with none picked, its
            // earlier contents are returned unchanged. A non-empty compressPath wins over path.
            files.clear()
            for (m in selectedMedia) {
                files.add(
                    if (!m.compressPath.isNullOrEmpty()) File(m.compressPath) else File(m.path)
                )
            }
        }
    }

    /**
     * 批量上传图片
     * - 会逐个上传并记录状态；有失败时弹出确认框
     * - 全部完成后回调已上传图片的信息，未选择图片时回调 null
     * @param callback 完成回调
     */
    fun uploadImages(callback: (List<ImageInfoBean>?) -> Unit) {
        if (selectedMedia.isEmpty()) {
            callback(null)
            return
        }
        // This local list shadows the selectedFiles field, which this method leaves untouched.
        val selectedFiles: MutableList<File> = ArrayList()
        val imageSizes: MutableList<Size> = ArrayList()
        selectedMedia.forEach { item ->
            val path = item.compressPath?.takeIf { it.isNotEmpty() } ?: item.path
            selectedFiles.add(File(path))
            // Uses the size stored with the picked item when both sides are non-zero; otherwise
            // reads it from the file, taking the first two values as width and height.
            imageSizes.add(
                if (item.width != 0 && item.height != 0) Size(item.width, item.height)
                else ImageUtil.getImageSize(path).let { Size(it[0], it[1]) }
            )
        }
        // 重置上传状态
        uploadStates.clear()
        // Entries are kept by picked position, whatever order the uploads finish in. Failed images have no entry.
        val bets = sortedMapOf<Int, ImageInfoBean>()
        for (index in selectedFiles.indices) {
            val file = selectedFiles[index]
            // Each index is marked pending before its request is posted, and onFinish waits for
            // the pending marks to clear.
            uploadStates[index] = 0
            val resultCallback = object : ResultCallback<UploadImageResult>(UploadImageResult::class.java) {
                override fun showErrorToast(status: Int?, msg: String?) {
                    super.showErrorToast(status, msg)
                    uploadStates[index] = -1
                }

                override fun onSuccess(result: UploadImageResult) {
                    val data = result.data
                    val imgId = data?.imgId
                    if (imgId != null) {
                        uploadStates[index] = 1
                        val sz = imageSizes[index]
                        // ImageInfoBean gets the height before the width.
                        bets[index] = ImageInfoBean(imgId.toLong(), sz.height, sz.width)
                    } else {
                        uploadStates[index] = -1
                    }
                }

                override fun onFinish() {
                    // Returns while any index is still pending, so the results are handed on once
                    // every request has recorded success or failure.
                    if (uploadStates.values.any { it == 0 }) return
                    val failCount = uploadStates.values.count { it == -1 }
                    // With failures, loading is hidden and ImageSelectConfirmListener receives the
                    // callback and only the successful results; for example, 2 failures of 5 shows
                    // 2 followed by the failure text.
                    if (failCount > 0) {
                        hideLoading()
                        val dialog = ConfirmDialog(getContext())
                        dialog.setContent(failCount.toString() + getString(R.string.chat_upload_image_fail))
                        dialog.contentTextSize = 14f
                        dialog.setCancelText(getString(R.string.common_no))
                        dialog.setOkText(getString(R.string.common_yes))
                        dialog.setListener(ImageSelectConfirmListener(this@ImagePickerActivity, callback, bets.values.toList()))
                        dialog.show()
                    } else {
                        callback(bets.values.toList())
                    }
                }
            }
            // Each file goes in its own multipart request under the field name image, so replies
            // may arrive in any order.
            LiveApi.instance.postMultipart(
                this,
                "live-api/v2.2/userDiary/uploadImage",
                LinkedHashMap<String, Any>().apply { put("image", file) },
                resultCallback
            )
        }
    }
}
