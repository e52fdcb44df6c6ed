/*
 * Share dialog variant that shows a QR code for a share link and can hand a snapshot of its card
 * to the inherited share flow. onViewCreated asks fetchShareUrl for the link and draws the code.
 * getShareBean later packages the rendered container as a bitmap, together with the link. Both
 * read the link from targetUrl, and the download URL is used when no link has arrived.
 */
package app.ui.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.util.QrCodeUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.utils.DomainManager

/**
 * 二维码分享
 */
class ShareQrCodeFragment : ShareDialogFragment() {
    /**
     * Set by the fetchShareUrl callback; it stays null until that answers, and until then
     * getShareBean uses the download URL.
     */
    private var targetUrl: String? = null

    override fun getLayoutId(): Int =
        R.layout.dialog_fragment_share_qr_code

    override fun getShareBean(): ShareBean {
        val shareBean = ShareBean()
        shareBean.type = 1
        if (context != null) {
            val rrlContainer = view?.findViewById<ConstraintLayout>(R.id.rrlContainer)
            val transparentColor = requireContext().resources.getColor(R.color.transparent)
            var bitmap: Bitmap? = null
            if (rrlContainer != null) {
                val width = rrlContainer.width
                val height = rrlContainer.height
                // A container not yet laid out has zero size, and createBitmap would throw on it,
                // so the bitmap stays null and the share carries no image.
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    //设置透明背景色
                    canvas.drawColor(transparentColor)
                    // Drawing the container onto the canvas captures what it currently shows,
                    // including the QR code once that is set.
                    rrlContainer.draw(canvas)
                }
            }
            shareBean.bitmap = bitmap
        }
        shareBean.targetUrl = targetUrl ?: DomainManager.instance.downloadUrl
        return shareBean
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvShareSave)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvShareCopy)?.visibility = View.VISIBLE
        val qrCodeSize = resources.getDimension(R.dimen.match_dialog_qr_code_size).toInt()
        fetchShareUrl { shareUrl: String? ->
            if (shareUrl != null) {
                targetUrl = shareUrl
                val qrCodeBitmap = QrCodeUtils.createQrCode(targetUrl!!, qrCodeSize, qrCodeSize)
                val imageView = requireView().findViewById<ImageView>(R.id.ivQrCode)
                imageView!!.setImageBitmap(qrCodeBitmap)
            } else {
                // On a null link an already stored URL is kept; only when none exists is the
                // download URL encoded instead.
                if (targetUrl.isNullOrBlank()) {
                    targetUrl = DomainManager.instance.downloadUrl
                    val qrCodeBitmap =
                        QrCodeUtils.createQrCode(targetUrl!!, qrCodeSize, qrCodeSize)
                    val imageView = requireView().findViewById<ImageView>(R.id.ivQrCode)
                    imageView!!.setImageBitmap(qrCodeBitmap)
                }
            }
        }
    }
}
