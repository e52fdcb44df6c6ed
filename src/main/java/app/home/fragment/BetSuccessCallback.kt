/*
 * After a successful secret-key verification, shows the host's lock views, writes the chosen side
 * into tvBetName and starts the host's countdown if one exists.
 */
package app.home.fragment

import android.widget.TextView
import app.ui.dialog.SecretKeyDialog
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorDynamicDetailBean

class BetSuccessCallback(
    private val host: LiveChatFragment
) : SecretKeyDialog.VerifyListener {
    override fun onSuccess(choseSideStr: String) {
        host.showLockViews(true)
        host.requireView().findViewById<TextView>(R.id.tvBetName)!!.text = choseSideStr
        host.countdownTimer?.start()
    }

    override fun onVerified(data: AnchorDynamicDetailBean) {
    }
}
