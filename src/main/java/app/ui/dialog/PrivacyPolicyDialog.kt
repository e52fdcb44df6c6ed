/*
 * Shows a privacy consent dialog whose body text marks two agreement phrases with coloured spans
 * and span objects built from this dialog, and records the user's choice. Views are looked up
 * through a per-instance cache that findCachedView fills lazily and onDestroyView empties.
 * Agreeing works only after the selection view is toggled on; it then stores a flag in MMKV and
 * posts PrivateStateEvent(true). Quitting posts PrivateStateEvent(false) and finishes the host
 * activity.
 */
package app.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.live.util.ToastUtils
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.WebViewActivity
import com.evrobex.mitebex.model.PrivateStateEvent
import com.evrobex.mitebex.utils.DomainManager
import org.greenrobot.eventbus.EventBus

class PrivacyPolicyDialog : BaseDialogFragment() {

    /**
     * Maps view ids to views found in the current layout; it is cleared when the view is destroyed
     * so views from an old layout are not returned.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    override fun getLayoutId(): Int {
        return 2131493210
    }


    // Looks up a view of the dialog by id and caches it once found.
    override fun findCachedView(viewId: Int): View? {
        // Only non-null lookups are stored, so an id that is not found is searched again on every
        // call.
        var cached = viewCache[viewId]
        if (cached == null) {
            cached = view?.findViewById<View>(viewId)
            if (cached != null) {
                viewCache[viewId] = cached
            }
        }
        return cached
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun onUserAgreementClick(view: View) {
        // The argument 0 or 1 picks which policy URL DomainManager returns; the page title comes
        // from a string resource.
        WebViewActivity.start(context!!, DomainManager.instance.getPolicyUrl(0), getString(2131821620))
    }

    private fun onPrivateAgreementClick(view: View) {
        WebViewActivity.start(context!!, DomainManager.instance.getPolicyUrl(1), getString(2131821618))
    }

    private fun onRealNameNoticeClick(view: View) {
        // A missing view leaves nothing to set; otherwise an unselected view becomes selected and
        // a selected one becomes unselected.
        findCachedView(R.id.ivSelectState)?.isSelected = findCachedView(R.id.ivSelectState)?.isSelected == false
    }

    private fun onAgreeClick(view: View) {
        // Agreement needs ivSelectState to be selected; otherwise a toast is shown and the dialog
        // stays open.
        if (findCachedView(R.id.ivSelectState)?.isSelected == true) {
            //同意隐私协议
            dismiss()
            val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "<mmkv-crypt-key>")
            // The flag goes into the default MMKV instance, opened in single-process mode, under
            // "agree_private_key".
            mmkv.encode("agree_private_key", true)
            EventBus.getDefault().post(PrivateStateEvent(true))
        } else {
            ToastUtils.showToast(2131821410)
        }
    }

    private fun onQuitClick(view: View) {
        dismiss()
        //不同意隐私协议
        EventBus.getDefault().post(PrivateStateEvent(false))
        //直接退出APP
        (context as? Activity)?.finish()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Nothing is wired up when the fragment has no context, since later steps call
        // getContext()!!.
        if (context == null) {
            return
        }
        (findCachedView(R.id.tvUserAgreement) as? TextView)?.setOnClickListener {
            onUserAgreementClick(it)
        }
        (findCachedView(R.id.tvPrivateAgreement) as? TextView)?.setOnClickListener {
            onPrivateAgreementClick(it)
        }
        (findCachedView(R.id.llRealNameNoticeGroup) as? LinearLayout)?.setOnClickListener {
            onRealNameNoticeClick(it)
        }
        val tip: String = getString(R.string.private_content)
        // Every "[app_name]" in the text is replaced with the app name, or with "本产品" when the
        // context is null.
        val desc: String = tip.replace("[app_name]", context?.getString(com.tencent.jg.R.string.app_name) ?: "本产品")
        val ss = SpannableStringBuilder(desc)
        val userAgreement = getContext()!!.getString(R.string.private_user_agreement)
        // indexOf finds only the first occurrence; for a phrase at index 10 with length 6, the
        // span covers [10, 16).
        val userAgreementStart = ss.indexOf(userAgreement)
        val userAgreementEnd = userAgreementStart + userAgreement.length
        val privateAgreement = getContext()!!.getString(R.string.private_agreement)
        val privateAgreementStart = ss.indexOf(privateAgreement)
        val privateAgreementEnd = privateAgreementStart + privateAgreement.length
        val color = resources.getColor(2131099728)
        // Each phrase gets a colour span and a span object on the same range;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps spans from growing when text is inserted at their edges.
        ss.setSpan(ForegroundColorSpan(color), userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(ForegroundColorSpan(color), privateAgreementStart, privateAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val userAgreementSpan = UserAgreementSpan(this)
        val privacyPolicySpan = PrivacyPolicySpan(this)
        ss.setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(privacyPolicySpan, privateAgreementStart, privateAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (findCachedView(R.id.tvPrivacyContent) as TextView).movementMethod = LinkMovementMethod.getInstance()
        (findCachedView(R.id.tvPrivacyContent) as? TextView)?.text = ss
        (findCachedView(R.id.tvPrivacyAgree) as? TextView)?.setOnClickListener {
            onAgreeClick(it)
        }
        (findCachedView(R.id.tvPrivacyQuit) as? TextView)?.setOnClickListener {
            onQuitClick(it)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied after the view is torn down, so the next onViewCreated looks up
        // fresh views.
        viewCache.clear()
    }
}
