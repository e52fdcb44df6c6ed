/*
 * Handles the diary-detail reply for SecretKeyDialog. A visible detail goes to the listener and
 * closes the dialog, and anything else shows a wrong-key message in tvReport.
 */
package app.ui.dialog

import android.widget.TextView
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorDynamicDetailBeanResult

class DetailVerifyCallback(val listener: SecretKeyDialog.VerifyListener, private val dialog: SecretKeyDialog, clazz: Class<AnchorDynamicDetailBeanResult>) : ResultCallback<AnchorDynamicDetailBeanResult>(clazz){
    override fun handleData(response: AnchorDynamicDetailBeanResult) {
        val data = response.data
        // A null data counts as not visible.
        if(data?.visiable==true){
            listener.onVerified(data)
            dialog.setListener(listener)
            dialog.dismiss()
        }
        else{
            dialog.findViewById<TextView>(R.id.tvReport)!!.text = "密钥错误"
        }
    }
}
