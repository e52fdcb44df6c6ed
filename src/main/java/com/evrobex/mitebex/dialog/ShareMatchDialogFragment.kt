/*
 * Builds a shareable match card: onViewCreated fills the card's views from a ShareMatchBean passed
 * in the arguments under "share_param", then asks fetchShareUrl for a link, keeps it in targetUrl
 * and shows it as a QR code. getShareBean then draws the laid-out card into a bitmap and attaches
 * targetUrl, using the DomainManager download URL while none is stored, so an image exists only
 * after layout has measured the card.
 */
package com.evrobex.mitebex.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.util.QrCodeUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.utils.DomainManager
import java.io.Serializable
import java.text.SimpleDateFormat

class ShareMatchDialogFragment : ShareDialogFragment() {
    /**
     * Every field is nullable; Serializable lets the bean travel in the fragment's argument
     * Bundle.
     */
    data class ShareMatchBean(
        val anchorAvatar: String?,
        val anchorName: String?,
        val leagueLogo: String?,
        val leagueName: String?,
        val leagueTime: Long?,
        val homeLogo: String?,
        val homeName: String?,
        val awayLogo: String?,
        val awayName: String?
    ) : Serializable
    /**
     * Written only by the fetchShareUrl callback and read by getShareBean, so it stays null until
     * that callback runs.
     */
    private var targetUrl: String? = null

    /**
     * Type is fixed at 1; bitmap stays null when there is no context, the container is missing, or
     * it has zero width or height.
     */
    override fun getShareBean(): ShareBean {
        val shareBean = ShareBean()
        shareBean.type = 1
        if (context !== null) {
            var bitmap: Bitmap? = null
            val container = view?.findViewById<ConstraintLayout>(R.id.rrlContainer)
            val color = resources.getColor(com.tencent.qcloud.tuikit.tuicontact.R.color.transparent)
            if (container !== null) {
                val width = container.width
                val height = container.height
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // Fills the bitmap with the color first so areas the container leaves undrawn
                    // get that color instead of the bitmap's initial pixels.
                    canvas.drawColor(color)
                    container.draw(canvas)
                }
            }
            shareBean.bitmap = bitmap
        }
        shareBean.targetUrl = targetUrl ?: DomainManager.instance.downloadUrl
        return shareBean
    }

    override fun getLayoutId(): Int {
        return 2131493212
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvShareSave = view.findViewById<TextView>(R.id.tvShareSave)
        tvShareSave?.visibility = View.VISIBLE
        val tvShareCopy = view.findViewById<TextView>(R.id.tvShareCopy)
        tvShareCopy?.visibility = View.VISIBLE
        // The cast throws if the argument is absent or of another type, so every caller must
        // supply a ShareMatchBean.
        val sharedParam = arguments?.getSerializable("share_param") as ShareMatchBean
        view.findViewById<SimpleDraweeView>(R.id.sdvLeagueLogo)?.setImageURI(sharedParam.leagueLogo)
        view.findViewById<SimpleDraweeView>(R.id.sdvAnchorAvatar)?.setImageURI(sharedParam.anchorAvatar)
        view.findViewById<TextView>(R.id.tvAnchorName)?.text = sharedParam.anchorName
        val sdf = SimpleDateFormat("MM月dd日 HH:mm")
        val timeStr = if (sharedParam.leagueTime == null) {
            ""
        } else {
            // leagueTime is taken as epoch seconds: 1700000000 becomes 1700000000000 ms before
            // formatting in the default time zone.
            sdf.format((sharedParam.leagueTime) * 1000)
        }
        view.findViewById<TextView>(R.id.tvLeagueTime)?.apply {
            // A null leagueName leaves a leading space before the time; a null time leaves a
            // trailing one.
            text = "${sharedParam.leagueName ?: ""} $timeStr"
        }
        view.findViewById<SimpleDraweeView>(R.id.sdvHomeLogo)?.setImageURI(sharedParam.homeLogo)
        view.findViewById<TextView>(R.id.tvHomeName)?.text = sharedParam.homeName
        view.findViewById<SimpleDraweeView>(R.id.sdvAwayLogo)?.setImageURI(sharedParam.awayLogo)
        view.findViewById<TextView>(R.id.tvAwayName)?.text = sharedParam.awayName
        // Dimension truncated to whole pixels and used as both QR width and height.
        val px120 = resources.getDimension(2131165683).toInt()
        fetchShareUrl {
            // A non-null URL replaces targetUrl and redraws the QR code, then skips the fallback.
            if (it !== null) {
                targetUrl = it
                val qrCode = QrCodeUtils.createQrCode(it, px120, px120)
                this@ShareMatchDialogFragment.view!!.findViewById<ImageView>(R.id.ivQrCode)!!.setImageBitmap(qrCode)
                return@fetchShareUrl
            }
            // Fall back to the default download address when no share url is available yet
            if (targetUrl.isNullOrBlank()) {
                targetUrl = DomainManager.instance.downloadUrl
                val qrCode = QrCodeUtils.createQrCode(targetUrl!!, px120, px120)
                this@ShareMatchDialogFragment.view!!.findViewById<ImageView>(R.id.ivQrCode)!!.setImageBitmap(qrCode)
            }
        }
    }
}
