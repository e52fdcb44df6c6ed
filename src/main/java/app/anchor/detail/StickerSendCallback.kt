/*
 * After a sticker send, closes CreateStickerActivity through finishFromDialog on success. On every
 * finish it hides loading and enables tvSend again, so another attempt is possible after a
 * failure.
 */
package app.anchor.detail

import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CreateStickerActivity
import com.evrobex.mitebex.model.BaseResult
import app.live.util.ResultCallback

class StickerSendCallback(
    private val activity: CreateStickerActivity,
    clazz: Class<BaseResult>
) : ResultCallback<BaseResult>(clazz) {

    override fun handleData(result: BaseResult) {
        CreateStickerActivity.finishFromDialog(activity)
    }

    override fun onFinish() {
        activity.hideLoading()
        activity.findViewById<TextView>(R.id.tvSend)!!.isEnabled = true
    }
}
