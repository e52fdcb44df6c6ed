/*
 * Turns the silence durations from the server into a single-choice dialog labelled by each entry's
 * remark. Once one is picked, it posts that entry's id with the chat user's uid to forbidSendMsg
 * and shows a ToastDialog on success. A cached list from ChatUserMenuDialog's cache-first request
 * goes through onSuccess the same way as a fresh one.
 */
package app.ui.dialog

import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.UserShutUpTimeBean
import com.evrobex.mitebex.model.UserShutUpTimeResult

class ShutUpTimeCallback(private val parentDialog: ChatUserMenuDialog, clazz: Class<UserShutUpTimeResult>) :
    ResultCallback<UserShutUpTimeResult>(clazz) {

    // a cached result is handled like a fresh one
    override fun onCacheSuccess(result: UserShutUpTimeResult?) {
        result?.let {
            onSuccess(it)
        }
    }

    override fun onSuccess(response: UserShutUpTimeResult) {
        val list = mutableListOf<String>()
        // A null data list still opens the dialog, just with no choices.
        response.data?.forEach { bean ->
            list.add(bean.remark)
        }

        val dialog = SingleChoiceDialog(parentDialog.context, parentDialog.context.getString(R.string.string_user_shut_time), list.toTypedArray())
        dialog.listener = ShutUpClickListener(response.data, parentDialog)
        dialog.show()
    }

    /**
     * 禁言时间选择监听
     */
    class ShutUpClickListener(val list: List<UserShutUpTimeBean>?, val dialog: ChatUserMenuDialog): SingleChoiceDialog.ItemSelectedListener{
        override fun onItemSelected(position: Int) {
            try {
                // An out-of-range position throws and is caught below, so no request is sent.
                list?.get(position)?.let {
                    var shutUpParams = LinkedHashMap<String, Any>()
                    shutUpParams["shutUpTimeId"] = it.id.toLong()
                    // The uid goes out as the string from the chat message, while the duration id
                    // is sent as a Long.
                    shutUpParams["uid"] = dialog.chatBean.uid
                    LiveApi.instance.postRequestDefault(dialog.context , "live-api/v1.5.9/anchors/forbidSendMsg", shutUpParams, ShutUpSuccessCallback(dialog, BaseResult::class.java))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 禁言成功回调
         */
        class ShutUpSuccessCallback(private val dialog: ChatUserMenuDialog, clazz: Class<BaseResult>):ResultCallback<BaseResult>(clazz) {
            override fun onSuccess(response: BaseResult) {
                ToastDialog(dialog.context, dialog.context.getString(R.string.live_detail_silence_success)).show()
            }

        }
    }
}
