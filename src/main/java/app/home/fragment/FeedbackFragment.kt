/*
 * Sends a room report (here relabelled as feedback) as a multipart request and loads the report
 * categories to choose from. submitReport checks, in order, that the category adapter exists, that
 * no request is already in flight, that a non-zero room id was passed in the arguments, that a
 * category is selected and that the content is not empty. It then locks the confirm button, sets
 * the inherited submitting flag and posts. The callback's onFinish unlocks the button and clears
 * the flag. initView replaces the inherited ReportFragment titles and hint with feedback strings.
 */
package app.home.fragment

import android.app.Activity
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.fragment.ReportFragment
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.GetCategoryResult
import java.io.File

open class FeedbackFragment(type: Int? = null) : ReportFragment(type) {
    override fun submitReport() {
        // With no category adapter there is no selection to read, so nothing is sent.
        if (categoryAdapter == null) {
            return
        }
        // The submitting flag blocks a second request while one is pending. Only onFinish clears
        // it.
        if(submitting){
            return
        }
        val intent = arguments ?: return
        // getLong returns 0 when the key is absent, so a missing room id and an explicit 0 both
        // stop the submit silently.
        val roomId = intent.getLong("room_id_param")
        if (roomId == 0L) return
        val imageFiles = mutableListOf<File>()
        for (imagePath in imagePaths) {
            imageFiles.add(File(imagePath))
        }

        val selectedPosition = categoryAdapter?.selectedPosition!!
        // A negative position means no category was picked, so the user is shown a hint instead of
        // a request.
        if (selectedPosition < 0) {
            ToastUtils.showToast(R.string.report_type_select_hint)
            return
        }
        val category =
            categoryAdapter?.let { it.getItem(it.selectedPosition!!) } ?: return
        val content = requireView().findViewById<AppCompatEditText>(R.id.acetFeedbackContent)!!.text.toString()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(R.string.report_content_hint)
            return
        }
        val contact = requireView().findViewById<AppCompatEditText>(R.id.acetInputContact)?.text?.toString()
        // The current confirm label is saved before it is replaced with the submitting text, so
        // onFinish can put it back.
        val confirmText = requireView().findViewById<TextView>(R.id.tvConfirm)?.text
        requireView().findViewById<TextView>(R.id.tvConfirm)?.setEnabled(false)
        requireView().findViewById<TextView>(R.id.tvConfirm)?.setText(getString(R.string.live_tipoff_submitting_hint))
        submitting = true
        // A LinkedHashMap keeps the fields in insertion order. The files entry is added only when
        // images were chosen.
        val param: HashMap<String, Any> = LinkedHashMap()
        if (imageFiles.isNotEmpty()) {
            param["files"] = imageFiles
        }
        param["categoryId"] = category.id.toLong()
        param["roomId"] = roomId
        param["content"] = content
        // The contact field is optional and is added only when its input view exists.
        if (contact != null) {
            param["contact"] = contact
        }
        param["version"] = "2.4.5"
        LiveApi.postMultipart(
            context,
            "live-api/v1.5.9/roomreport/create",
            param,
            object : ResultCallback<BaseResult>(BaseResult::class.java) {
                override fun handleData(response: BaseResult) {
                    // On success the host Activity is closed if the context is one. Otherwise only
                    // the toast is shown.
                    ToastUtils.showToast(R.string.report_hint)
                    (getContext() as? Activity)?.finish()
                }

                override fun onFinish() {
                    // The response may arrive after the view is destroyed, so the nullable view is
                    // used when restoring the button.
                    submitting = false
                    view?.findViewById<TextView>(R.id.tvConfirm)?.setEnabled(true)
                    view?.findViewById<TextView>(R.id.tvConfirm)?.setText(confirmText)
                }
            })
    }

    override fun loadCategories() {
        // IF_NONE_CACHE_REQUEST answers from the cache when an entry exists and goes to the
        // network otherwise. The categories are set from both onResult (skipped when null) and
        // handleData.
        LiveApi.requestCached(
            getContext(),
            "live-api/v1.5.9/roomreport/getCategory",
            null,
            CacheMode.IF_NONE_CACHE_REQUEST,
            object : ResultCallback<GetCategoryResult>(GetCategoryResult::class.java) {
                override fun onResult(result: GetCategoryResult?) {
                    if (result != null) {
                        categoryAdapter?.setList(result.data)
                    }
                }

                override fun handleData(response: GetCategoryResult) {
                    categoryAdapter?.setList(response.data)
                }
            })
    }

    override fun initView() {
        super.initView()
        view?.findViewById<TextView?>(R.id.tvFeedbackTypeTitle)?.setText(context?.getString(R.string.feedback_fill_type))
        view?.findViewById<TextView?>(R.id.tvFeedbackContentTitle)?.setText(context?.getString(R.string.feedback_fill_content))
        view?.findViewById<EditText?>(R.id.acetFeedbackContent)?.setHint(context?.getString(R.string.feedback_fill_content_hint))
        view?.findViewById<TextView?>(R.id.tvFeedbackImagesTitle)?.setText(context?.getString(R.string.feedback_fill_image))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
