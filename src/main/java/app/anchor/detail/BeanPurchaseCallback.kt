/*
 * Handles a bean-purchase check on MuckrakingActivity. On success it reloads through loadData2. On
 * error code 10001 it shows a yes/no ConfirmDialog with the server message, and confirming it
 * opens the task center.
 */
package app.anchor.detail

import com.evrobex.mitebex.activity.MuckrakingActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.CheckBuyBeanResult
import app.live.util.ResultCallback

class BeanPurchaseCallback(
    private val activity: MuckrakingActivity,
    clazz: Class<CheckBuyBeanResult>
) : ResultCallback<CheckBuyBeanResult>(clazz) {

    /**
     * super is not called, so any other error code shows nothing at all.
     */
    override fun showErrorToast(code: Int?, msg: String?) {
        if (code == 10001) {
            val dialog = ConfirmDialog(activity.getContext())
            dialog.content = "$msg"
            dialog.contentTextSize = 14f
            dialog.cancelText = "否"
            dialog.okText = "是"
            dialog.listener = TaskCenterRedirectListener(activity)
            dialog.show()
        }
    }

    override fun handleData(result: CheckBuyBeanResult) {
        activity.loadData2()
    }
}
