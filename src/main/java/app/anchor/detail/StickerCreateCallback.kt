/*
 * Acts on a real-name check made before creating a sticker. A true result opens
 * CreateStickerActivity and puts each non-null argument as an extra. A false result shows a
 * ConfirmDialog asking for real-name verification, and its confirm goes to RealNameDialogAction. A
 * null result shows the add-failed toast. The optional finishCallback runs in onFinish.
 */
package app.anchor.detail

import android.content.Context
import android.content.Intent
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CreateStickerActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.BooleanDataResult

class StickerCreateCallback(
    private val context: Context,
    private val imagePath: String?,
    private val contentTitle: String?,
    private val circleId: Long?,
    private val matchId: Long?,
    private val matchType: Int?,
    private val finishCallback: (() -> Unit)?,
    clazz: Class<BooleanDataResult>
) : ResultCallback<BooleanDataResult>(clazz) {

    override fun handleData(result: BooleanDataResult) {
        val isRealName = result.data
        // result.data is a Boolean?, so a null value falls into the else branch rather than being
        // treated as false.
        when (isRealName) {
            true -> {
                val intent = Intent(context, CreateStickerActivity::class.java)
                // Extras are only put when non-null, so the started activity sees a missing key
                // for each absent value. circleId and matchId go in as Long and matchType as Int.
                if (imagePath != null) {
                    intent.putExtra("image_path", imagePath)
                }

                if (contentTitle != null) {
                    intent.putExtra("content_title", contentTitle)
                }

                if (circleId != null) {
                    intent.putExtra("circle_id", circleId)
                }
                if (matchId != null) {
                    intent.putExtra("match_id", matchId)
                }
                if (matchType != null) {
                    intent.putExtra("match_type", matchType)
                }
                context.startActivity(intent)
            }
            false -> {
                val dialog = ConfirmDialog(context)
                dialog.title = context.resources.getString(R.string.real_name_title)
                dialog.content = context.resources.getString(R.string.real_name_first)
                dialog.listener = RealNameDialogAction(context)
                dialog.show()
            }
            else -> ToastUtils.showToast(R.string.add_failed)
        }
    }

    /**
     * The callback is optional; without one, finishing does nothing here.
     */
    override fun onFinish() {
        finishCallback?.invoke()
    }
}
