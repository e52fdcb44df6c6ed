/*
 * Submits user feedback as a multipart post and loads the feedback categories the user picks from.
 * submitFeedback requires a selected category and non-empty text, disables the confirm button and
 * sets the submitting flag, then posts the images, category, content, contact and a fixed version
 * string. On success the host activity finishes; on error the button becomes a retry.
 * initListeners fills the category adapter from cache first, then from the network.
 */
package app.home.fragment

import android.app.Activity
import android.text.TextUtils
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.fragment.ReportFragment
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.GetCategoryResult
import app.common.text.util.StringUtils
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import java.io.File
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.fragment_report.*

class FeedbackFragment2 : ReportFragment(null) {
    override fun submitFeedback() {
        var img: File
        if (categoryAdapter == null) return
        // The submitting flag blocks a second post while one is in flight; only onFinish clears
        // it.
        if (submitting) return
        val files = ArrayList<File>()
        imagePaths.iterator().forEach {
            img = File(it)
            files.add(img)
        }
        val catPostion = categoryAdapter?.selectedPosition!!
        // A negative position means no category is chosen, so the submit stops with a toast.
        if (catPostion < 0) {
            ToastUtils.showToast(R.string.t_live_feedback_no_choice)
            return
        }
        val category = categoryAdapter?.getItem(catPostion) ?: return
        // The text is trimmed, so text made only of whitespace counts as empty.
        val feedbackContent = acetFeedbackContent.text.toString().trim()
        if (TextUtils.isEmpty(feedbackContent)) {
            ToastUtils.showToast(R.string.t_live_feedback_no_text)
            return
        }
        // contact stays null only when the field or its text is null; an empty field still sends
        // an empty string.
        var contact: String? = null
        acetInputContact?.text?.also {
            contact = it.toString()
        }
        tvConfirm?.isEnabled = false
        tvConfirm?.text = getString(R.string.feedback)
        submitting = true
        LiveApi.postMultipart(context, "live-api/v1.5.9/userfeedback/createFeedback",
                LinkedHashMap<String, Any>().apply {
                    // The files key is left out entirely when no images were picked.
                    if (files.isNotEmpty()) put("files", files)
                    category.id?.also {
                        put("category", it.toLong())
                    }
                    put("content", feedbackContent)
                    contact?.also {
                        put("contact", it)
                    }
                    put("version", "2.4.5")
                }, object : ResultCallback<BaseResult>(BaseResult::class.java) {
            override fun handleData(feedbackResult: BaseResult) {
                ToastUtils.showToast(R.string.t_live_feedback_submit_success)
                (context as? Activity)?.finish()
            }

            override fun showErrorToast(code: Int?, message: String?) {
                super.showErrorToast(code, message)
                tvConfirm?.isEnabled = true
                tvConfirm?.text = getString(R.string.retry)
            }

            // The flag is cleared here rather than in handleData, so the retry after an error can
            // post again.
            override fun onFinish() {
                submitting = false
            }
        })
    }

    override fun initListeners() {
        LiveApi.requestCached(context, StringUtils.concat("live-api", "/v1.5.9/userfeedback/getFeedbackCategories"), null, CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<GetCategoryResult>(GetCategoryResult::class.java) {
            // onResult and handleData both push the category list into the adapter; onResult skips
            // a null result.
            override fun onResult(success: GetCategoryResult?) {
                if (success != null) {
                    categoryAdapter?.setList(success.data)
                }
            }

            override fun handleData(feedbackResult: GetCategoryResult) {
                categoryAdapter?.setList(feedbackResult.data)
            }
        })
    }
}
