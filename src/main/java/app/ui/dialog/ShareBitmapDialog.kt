/*
 * Share dialog that displays an image from a file and shares a snapshot of its content area as a
 * bitmap. The image path comes from the bk_path_param argument, and the image is loaded only when
 * that file exists. getShareBean draws the llSharedContent layout into a new bitmap at its current
 * on-screen size.
 */
package app.ui.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ShareDialogFragment
import java.io.File

/**
 * 分享窗口
 */
class ShareBitmapDialog : ShareDialogFragment() {

    val viewCache = mutableMapOf<Int, View>()
    override fun getLayoutId(): Int = 2131493209

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.tvShareSave) as TextView?)?.visibility = View.VISIBLE // 显示保存按钮

        // 加载传入路径的图片
        val path = arguments?.getString("bk_path_param")
        if (path != null) {
            val file = File(path)
            if (file.exists()) {
                (findCachedView(R.id.ivSharedField) as ImageView?)?.setImageURI(Uri.fromFile(file))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * The bean's bitmap stays null when there is no context, no content view, or the view has not
     * been laid out yet and so has zero width or height.
     */
    override fun getShareBean(): ShareDialogFragment.ShareBean {
        val bean = ShareDialogFragment.ShareBean()
        bean.type = 1

        context?.let {
            // 将分享内容绘制为图片
            val sView = findCachedView(R.id.llSharedContent) as LinearLayout?
            val bg = it.resources.getColor(2131099933)
            val bitmap = sView?.let { view ->
                val w = view.width
                val h = view.height
                if (w <= 0 || h <= 0) {
                    null
                } else {
                    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    Canvas(b).apply {
                        // A new ARGB_8888 bitmap starts fully transparent, so the background
                        // colour is painted first and transparent parts of the layout come out on
                        // that colour.
                        drawColor(bg)
                        view.draw(this)
                    }
                    b
                }
            }
            bean.bitmap = bitmap
        }
        return bean
    }


    /**
     * Returns the stored view on a hit. On a miss it searches the current view and stores only
     * non-null results.
     */
    override fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }
}
