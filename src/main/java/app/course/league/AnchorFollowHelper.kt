/*
 * Shows one of three confirmation dialogs, chosen by actionType, and starts the request that
 * follows the user's choice. Type 4 asks to pay couponAmount and chains QuotaCheckResponse and
 * then AnchorDetailResponse. Type 3 opens a key dialog whose verified data goes straight out. Type
 * 2 confirms a follow that is sent through FollowSuccessResponse. Each path reports back through
 * the shared callback field, so it must be set before the user acts or the result is lost.
 */
package app.course.league

import android.content.Context
import app.live.util.LiveApi
import app.ui.dialog.MessageDialog
import app.ui.dialog.SecretKeyDialog
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.AnchorDynamicDetailBeanResult
import com.evrobex.mitebex.model.BaseResult

class AnchorFollowHelper(val context: Context, val diaryId: Long, val actionType: Int, val anchorId: String?, val couponAmount: String?) {
    /**
     * Kept so the pay dialog outlives this call; only type 4 assigns it.
     */
    var confirmDialog: MessageDialog? = null
    /**
     * Receives detail data from the pay and key paths, and null after a successful follow.
     */
    var callback: AnchorDetailCallback? = null

    fun showActionDialog() {
        // Any other actionType shows nothing.
        when (actionType) {
            4 -> {
                //支付弹窗
                val payText = ("是否支付"
                        + "<font color='" + "#0080FF" + "'>"
                        + couponAmount
                        + "Q券</font>")
                confirmDialog = MessageDialog(context, payText)
                confirmDialog?.setConfirmListener { view ->
                    val params = linkedMapOf<String, Any>()
                    params["userDiaryId"] = diaryId
                    LiveApi.instance.getUserDiary(context, 5, params,
                        QuotaCheckResponse(this, AnchorDynamicDetailBeanResult::class.java))
                }
                confirmDialog?.show()
            }
            3 -> {
                // A null anchorId is passed as the text "null".
                val dialog = SecretKeyDialog(context, anchorId.toString(), diaryId.toString(), true)
                dialog.setListener(object : SecretKeyDialog.VerifyListener {
                    override fun onSuccess(keyStr: String) {
                    }

                    override fun onVerified(data: AnchorDynamicDetailBean) {
                        callback?.onAnchorDetail(data)
                    }
                })
                dialog.show()
            }
            2 -> {
                val dialog = ConfirmDialog(context)
                dialog.content = context.getString(R.string.anchor_follow_confirm)
                dialog.contentTextSize = 14f
                dialog.setCancelText("")
                dialog.setOkText("")
                dialog.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        LiveApi.instance.putAttention(context, diaryId,
                            FollowSuccessResponse(this@AnchorFollowHelper, BaseResult::class.java))
                    }
                })
                dialog.show()
            }
        }
    }

    interface AnchorDetailCallback {
        fun onAnchorDetail(detailBean: AnchorDynamicDetailBean?)
    }
}
