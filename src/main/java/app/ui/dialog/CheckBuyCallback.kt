/*
 * Handles the key-check reply for SecretKeyDialog. A non-null choseSideStr goes to the listener
 * and closes the dialog, and error messages appear in the dialog's tvReport label.
 */
package app.ui.dialog

import android.widget.TextView
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CheckBuyBeanResult

class CheckBuyCallback(val listener: SecretKeyDialog.VerifyListener, private val dialog: SecretKeyDialog, clazz: Class<CheckBuyBeanResult>) : ResultCallback<CheckBuyBeanResult>(clazz){
    override fun handleData(response: CheckBuyBeanResult) {
        val data = response.data
        // A null choseSideStr leaves the dialog open and shows nothing.
        if(data?.choseSideStr !=null){
            listener.onSuccess(data.choseSideStr)
            dialog.setListener(listener)
            dialog.dismiss()
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        dialog.findViewById<TextView>(R.id.tvReport)!!.text = msg
    }
}
