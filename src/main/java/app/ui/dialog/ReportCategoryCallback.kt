/*
 * Turns the report categories from the server into a single-choice dialog and, once one is picked,
 * files a report on the chat message through LiveApi.createChatReport, showing a ToastDialog on
 * success. The picked index is mapped back into response.data, so the labels must stay in the same
 * order as that list.
 */
package app.ui.dialog

import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.GetCategoryResult

class ReportCategoryCallback(private val parentDialog: ChatUserMenuDialog, clazz: Class<GetCategoryResult>) :
    ResultCallback<GetCategoryResult>(clazz) {

    // a cached result is handled like a fresh one
    override fun onCacheSuccess(result: GetCategoryResult?) {
        result?.let {
            onSuccess(it)
        }
    }

    override fun onSuccess(response: GetCategoryResult) {
        val list = mutableListOf<String>()
        response.data?.forEach { bean ->
            list.add(bean.name)
        }
        val dialog = SingleChoiceDialog(parentDialog.context, parentDialog.context.getString(R.string.string_user_report_category), list.toTypedArray())
        dialog.listener = ReportCategoryClickListener(response.data, parentDialog)
        dialog.show()
    }

    /**
     * 举报分类选择监听
     */
    class ReportCategoryClickListener(val list: List<GetCategoryResult.CategoryBean>?, val dialog: ChatUserMenuDialog): SingleChoiceDialog.ItemSelectedListener{
        override fun onItemSelected(position: Int) {
            try {
                // An index past the end of the list, or a chat uid that is not numeric, throws and
                // is caught below, so no report is sent.
                list?.get(position)?.let {
                    // Sends the category id, the message text, the room id and the sender's uid as
                    // a Long.
                    LiveApi.instance.createChatReport(dialog.context , it.id.toLong(), dialog.chatBean.text, dialog.roomBean.room_id, dialog.chatBean.uid.toLong(), ReportSuccessCallback(dialog, BaseResult::class.java))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 举报成功回调
         */
        class ReportSuccessCallback(private val dialog: ChatUserMenuDialog, clazz: Class<BaseResult>):ResultCallback<BaseResult>(clazz) {
            override fun onSuccess(response: BaseResult) {
                ToastDialog(dialog.context, dialog.context.getString(R.string.live_detail_report_success)).show()
            }

        }
    }
}
