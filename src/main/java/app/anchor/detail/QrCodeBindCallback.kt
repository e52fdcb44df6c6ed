/*
 * Shows or hides the QR-code block of AnchorDynamicActivity from a DiaryConfigResult. With no data
 * or a blank adImgAddress the block is hidden. Otherwise the image is loaded, the description
 * shows only when not blank, and a long press on the image opens feedPage.showImageMenu with that
 * address.
 */
package app.anchor.detail

import android.view.View
import com.evrobex.mitebex.model.DiaryConfigResult
import app.live.util.ResultCallback

class QrCodeBindCallback(private val feedPage: AnchorDynamicActivity, clazz: Class<DiaryConfigResult>) : ResultCallback<DiaryConfigResult>(clazz) {

    /**
     * Any non-null result goes straight to handleData; a null one leaves the views as they were.
     */
    override fun onResult(result: DiaryConfigResult?) {
        if (result != null) {
            handleData(result)
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
    }

    override fun handleData(result: DiaryConfigResult) {
        if (result.data == null || result.data!!.adImgAddress.isNullOrBlank()) {
            feedPage.llQrCode.visibility = View.GONE
        } else {
            feedPage.llQrCode.visibility = View.VISIBLE
            feedPage.sdvQrCodeImg.setImageURI(result.data!!.adImgAddress)

            if (result.data!!.adImgDesc.isNullOrBlank()) {
                feedPage.tvQrCodeText.visibility = View.GONE
            } else {
                feedPage.tvQrCodeText.visibility = View.VISIBLE
                feedPage.tvQrCodeText.text = result.data!!.adImgDesc
            }

            val imageAddress = result.data!!.adImgAddress
            // The address was checked non-blank above, so the !! in the listener holds for this
            // captured value.
            feedPage.sdvQrCodeImg.setOnLongClickListener { view -> feedPage.showImageMenu(imageAddress!!, view) }

        }
    }
}
