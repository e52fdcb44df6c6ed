/*
 * Handles the reply to a chat-password check and picks where the user goes next. A reply of "true"
 * opens the password dialog at step 6, whose success listener gets the fragment; any other reply
 * opens the chat list. When the request finishes, the fragment's in-progress flag and loading
 * indicator are cleared.
 */
package app.home.fragment

import android.content.Context
import android.content.Intent
import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.chat.ChatListActivity
import com.evrobex.mitebex.dialog.SetChatPasswordDialog
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.StringDataResult

/**
 * 密码请求回调
 */
internal class ChatPasswordCallback(
    private val chatFragment: MinePageFragment,
    resultClass: Class<StringDataResult>
) : ResultCallback<BaseResult>(resultClass) {

    override fun handleData(result: BaseResult) {
        val data = result as StringDataResult

        // Only the exact string "true" picks the dialog; null, empty or any other value falls
        // through to the chat list.
        if (data.data == "true") {
            // If the fragment is detached and its context is null, no dialog is shown and nothing
            // else happens.
            chatFragment.context?.let { context ->
                SetChatPasswordDialog(context).also { dialog ->
                    dialog.successListener =
                        ChatPasswordSuccessListener(chatFragment)
                }.showAtStep(6)
            }
        } else {
            chatFragment.startActivity(
                Intent(
                    chatFragment.context,
                    ChatListActivity::class.java
                )
            )
        }
    }

    /**
     * Resetting isChatListRequesting lets the fragment send another request.
     */
    override fun onFinish() {
        chatFragment.isChatListRequesting = false
        chatFragment.dismissLoading()
    }
}
