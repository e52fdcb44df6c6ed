/*
 * Confirm listener for the bean-purchase dialog. It overrides only onConfirm, which starts
 * TaskCenterActivity from the given MuckrakingActivity.
 */
package app.anchor.detail

import android.content.Intent
import com.evrobex.mitebex.activity.MuckrakingActivity
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.dialog.ConfirmDialog

class TaskCenterRedirectListener(val activity: MuckrakingActivity) : ConfirmDialog.ConfirmListener {
    override fun onConfirm() {
        val intent = Intent(activity, TaskCenterActivity::class.java)
        activity.startActivity(intent)
    }

}
