/*
 * A clickable text span that opens the getPolicyUrl(0) page in WebViewActivity, titled with a
 * string from host, and draws without an underline.
 */
package app.ui.dialog

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.evrobex.mitebex.activity.WebViewActivity
import com.evrobex.mitebex.utils.DomainManager

class UserAgreementSpan(val host: PrivacyPolicyDialog) : ClickableSpan() {

    override fun onClick(widget: View) {
        WebViewActivity.start(host.context!!, DomainManager.instance.getPolicyUrl(0), host.getString(2131821620))
    }

    override fun updateDrawState(ds: TextPaint) {
        // Skipping the superclass call also leaves out the default link colour.
        ds.isUnderlineText = false
    }
}
