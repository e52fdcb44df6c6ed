/*
 * Handles the red packet request from EditRedPacketActivity. On success it toasts and returns the
 * request params and the response data to the caller under red_packet_params and red_packet_result
 * with RESULT_OK. On error it re-enables the submit button so the user can try again.
 */
package app.anchor.detail

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.EditRedPacketActivity
import com.evrobex.mitebex.model.GetRedEnvelopesParams
import com.evrobex.mitebex.model.GetRedEnvelopesResult

class RedEnvelopeSubmitCallback(private val params: GetRedEnvelopesParams,
                                private val activity: EditRedPacketActivity, clazz: Class<GetRedEnvelopesResult>?) : ResultCallback<GetRedEnvelopesResult>(clazz) {


    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        // The !! throws if the layout has no tvSubmit view.
        activity.findViewById<TextView>(R.id.tvSubmit)!!.isEnabled = true
    }

    override fun onSuccess(response: GetRedEnvelopesResult) {
        ToastUtils.showToast(R.string.get_red_packet_success)
        val intent = Intent()
        intent.putExtra("red_packet_params", params)
        intent.putExtra("red_packet_result", response.data)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
