/*
 * Shows a menu for one chat message's sender with report, silence and ban actions, where silencing
 * is shown only to admins or the room's own anchor. Each action first dismisses the menu, then
 * hands this dialog to a follow-up object. ReportCategoryCallback and ShutUpTimeCallback turn
 * server lists into a choice dialog, and BanConfirmListener runs behind a yes/no ConfirmDialog.
 * Those objects read chatBean, roomBean, context and onBanListener from this dialog after it is
 * dismissed.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.live.util.LiveApi
import app.live.util.UserSession
import com.facebook.drawee.view.SimpleDraweeView
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AbundantRoomBean
import com.evrobex.mitebex.model.ChatBean
import com.evrobex.mitebex.model.GetCategoryResult
import com.evrobex.mitebex.model.UserShutUpTimeResult

class ChatUserMenuDialog(context: Context, val roomBean: AbundantRoomBean, val chatBean: ChatBean, val position: Int, val onBanListener: (String)->Unit) : BaseDialog(context){

    override fun bindListeners() {
        super.bindListeners()
        findViewById<TextView?>(R.id.tvReport)?.setOnClickListener(::onReportClick)
        findViewById<TextView?>(R.id.tvSilence)?.setOnClickListener(::onSilenceClick)
        findViewById<TextView?>(R.id.tvBan)?.setOnClickListener(::onBanClick)
    }

    private fun onBanClick(v: View?) {
        dismiss()
        val confirmDialog = ConfirmDialog(context)
        confirmDialog.setContent("${context.resources.getString(R.string.string_shield_title)}${chatBean.nickname}?")
        confirmDialog.setCancelText("否")
        confirmDialog.setOkText("是")
        confirmDialog.setListener(BanConfirmListener(this))
        confirmDialog.show()
    }

    private fun onSilenceClick(v: View?) {
        dismiss()
        val shutUpCallback = ShutUpTimeCallback(this, UserShutUpTimeResult::class.java)
        // IF_NONE_CACHE_REQUEST serves a cached list if one exists and only otherwise goes to the
        // network, which is why the callback also handles onCacheSuccess.
        LiveApi.instance.requestCached(context, "live-api/v1.5.9/anchors/getUserShutUpTime", null, CacheMode.IF_NONE_CACHE_REQUEST, shutUpCallback)
    }

    private fun onReportClick(v: View?) {
        dismiss()
        val callback = ReportCategoryCallback(this, GetCategoryResult::class.java)
        LiveApi.instance.getChatReportCategory(context,position, callback)
    }

    override fun getLayoutId() = R.layout.dialog_chat_user

    override fun initData() {
       val userBean = UserSession.instance.getUserInfo()
        // silencing is offered to admins and to the room's own anchor
        val isRoomOwner = roomBean.uid?.let { it.toString() == userBean?.uid } ?: false
        // The room uid is compared as a string, so a room uid of 42 matches a user uid of "42". A
        // null room uid counts as not the owner.
        if (userBean?.isAdmin == true || isRoomOwner) {
            findViewById<View?>(R.id.vLine3)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.tvSilence)?.visibility = View.VISIBLE
        }
        findViewById<TextView?>(R.id.tvReportUserName)?.text = chatBean.nickname
        findViewById<SimpleDraweeView?>(R.id.sdvReportAvatar)?.setImageURI(chatBean.user_img)
    }

}
