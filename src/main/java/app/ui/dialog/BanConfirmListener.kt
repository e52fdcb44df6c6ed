/*
 * On confirmation, maps the chat user's uid to the formatted current time in the ban map, saves
 * the map as JSON for a logged-in user, then passes the uid to onBanListener.
 */
package app.ui.dialog

import app.live.util.ChatImManager
import app.live.util.MmkvStore
import app.live.util.UserSession
import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.dialog.ConfirmDialog

class BanConfirmListener(private val chatDialog: ChatUserMenuDialog):ConfirmDialog.ConfirmListener {

    override fun onConfirm() {
        val uid: String = chatDialog.chatBean.uid
        ChatImManager.getBanMap()?.let {
            it[uid] = ChatImManager.dateFormat.format(System.currentTimeMillis())
            ChatImManager.banMap?.let { banMap ->
                if (UserSession.instance.hasUserInfo()){
                    MmkvStore.currentUserStore().encode(ChatImManager.banMapKey, JSON.toJSONString(banMap))
                }
            }
        }


        // Also reached when getBanMap() returns null, so the ban callback fires either way.
        chatDialog.onBanListener(chatDialog.chatBean.uid)
    }
}
