/*
 * Runs for MinePageFragment once the chat password dialog accepts the password.
 */
package app.home.fragment

import android.content.Intent
import app.live.util.ChatImManager
import com.evrobex.mitebex.activity.chat.ChatListActivity
import com.evrobex.mitebex.dialog.SetChatPasswordDialog

/**
 * 私信密码验证通过：本次运行内不再询问密码，并打开聊天列表
 */
internal class ChatPasswordSuccessListener(private val chatFragment: MinePageFragment) : SetChatPasswordDialog.OnSuccessListener {
    override fun onSuccess() {
        // The flag is set before the chat list opens, so later entries can skip the dialog.
        ChatImManager.directChatEnabled = true
        chatFragment.startActivity(Intent(chatFragment.context, ChatListActivity::class.java))
    }
}
