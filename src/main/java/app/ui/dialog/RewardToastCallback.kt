/*
 * Reports the outcome of a sign-in request. On success it formats the reward amount into a toast,
 * and on success or error it closes the given DailySignDialog.
 */
package app.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CompletedResult

class RewardToastCallback(val dialog: DailySignDialog?, val context: Context?, clazz: Class<CompletedResult>) : ResultCallback<CompletedResult>(
        clazz
) {

    override fun showErrorToast(
            code: Int?,
            msg: String?
    ) {
        super.showErrorToast(code, msg)
        dialog?.dismiss()
    }


    override fun handleData(response: CompletedResult) {
        val data = response.data
        val amount = data?.amount
        // A reply without an amount shows no toast but still closes the dialog.
        if (amount != null) {
            val msg = String.format(context!!.resources.getString(R.string.task_center_reward), amount.toInt())
            // Skip the toast within 500 ms of the last one, and for the same text within 3 s
            if (!TextUtils.isEmpty(msg)) {
                Log.d("ToastUtils", "show msg:$msg")
                val now = System.currentTimeMillis()
                val elapsed = now - ToastUtils.lastToastTime
                // For example, if the last toast was 1 s ago, a different text shows and the same
                // text is skipped. After 3 s either text shows, and within 0.5 s nothing shows.
                if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                    ToastUtils.lastToastTime = now
                    ToastUtils.lastToastText = msg
                }
            }
        }
        dialog?.dismiss()
    }
}
