/*
 * Handles the sign-in status response. It acts only when today is still unsigned both on the
 * server and in the per-user store, and the local hour is 9 or later. In that case it either signs
 * in automatically or shows DailySignDialog with the rewards.
 */
package app.ui.dialog

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.live.util.LiveApi
import app.live.util.MmkvStore
import app.live.util.ResultCallback
import com.evrobex.mitebex.model.CompletedResult
import com.evrobex.mitebex.model.SignInResult
import java.text.SimpleDateFormat
import java.util.Calendar

class SignInRequestCallback(private val context: Context?,
                            private val fragmentManager: FragmentManager,
                            clazz: Class<SignInResult>): ResultCallback<SignInResult>(clazz) {
    override fun handleData(result: SignInResult) {
        val item = result.data
        val today = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        if (item?.todaySignedIn != true && today != MmkvStore.currentUserStore().decodeString("last_sign_date")
            && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 9) {
            // With task_auto_sign set, the sign-in runs with a RewardToastCallback; a null context
            // skips it.
            if (MmkvStore.currentUserStore().decodeBool("task_auto_sign")) {
                context?.also {
                    LiveApi.signIn(it, RewardToastCallback(null, it, CompletedResult::class.java))
                }
            } else {
                DailySignDialog(item?.rewards).show(fragmentManager, "DailySignDialogFragment")
            }
        }
    }

    /**
     * Errors are swallowed so no toast appears.
     */
    override fun showErrorToast(code: Int?, msg: String?) {
        // ignore
    }
}
