/*
 * Acts on a real-name check before publishing. A true result opens PublishDataActivity. False
 * shows a ConfirmDialog with RealNameDialogListener. A null result shows a failure toast. The
 * optional finishAction runs in onFinish.
 */
package app.anchor.detail

import android.content.Context
import app.live.util.ActivityLauncher
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.PublishDataActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.BooleanDataResult

class RealNameCheckCallback(
        private val context:Context,
        private val type:Int,
        private val detailId:Long,
        private val finishAction:(() -> Unit)?,clazz:Class<BooleanDataResult>):ResultCallback<BooleanDataResult>(clazz) {


    override fun onSuccess(response: BooleanDataResult) {
        // The data is a nullable Boolean, so the when has three cases, and else catches only null.
        when(response.data){
            true->{
                ActivityLauncher.launch(context, PublishDataActivity::class.java)
            }
            false->{
                val dialog = ConfirmDialog(context)
                dialog.setTitle(context.resources.getString(R.string.real_name_title))
                dialog.setContent(context.resources.getString(R.string.real_name_first))
                // The listener gets the same context that was used to build the dialog.
                dialog.setListener(RealNameDialogListener(context))
                dialog.show()
            }
            else->{
                ToastUtils.showToast(R.string.add_failed)
            }
        }
    }

    override fun onFinish() {
        finishAction?.invoke()
    }

}
