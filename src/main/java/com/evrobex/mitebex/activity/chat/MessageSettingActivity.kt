/*
 * Shows two chat settings as switches, message notification and message interception, and keeps
 * ChatImManager's local values and the server in step. loadData2 first shows the local values,
 * then asks the server. When the reply arrives it stores the server values locally, sets the
 * switches, and only then attaches the change listeners. Each switch change writes its own value
 * to ChatImManager and posts both switch states to the server. The password icon opens a
 * SetChatPasswordDialog.
 */
package com.evrobex.mitebex.activity.chat

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.SetChatPasswordDialog
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ChatSettingBean
import com.evrobex.mitebex.model.ChatSettingResult
import java.util.LinkedHashMap

class MessageSettingActivity : BaseActivity() {
    /**
     * Cache of views by id for findCachedView; filled lazily and never cleared.
     */
    private val views: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Last dialog opened, kept so that a repeat click can dismiss it before a new one is shown.
     */
    private var passwordDialog: SetChatPasswordDialog? = null
    private fun onMessageNotifyChanged(compoundButton: CompoundButton, b: Boolean) {
        ChatImManager
            .setMessageNotify((findCachedView(R.id.switchCloseNote) as SwitchCompat?)?.isChecked != false)
        // The interception value is read from the other switch so the server always receives both
        // settings, not just the one that changed.
        var enableMessageInterception = true
        if ((findCachedView(R.id.switchBlock) as SwitchCompat?)?.isChecked != true) {
            enableMessageInterception = false
        }
        LiveApi.setChatSettings(
            this,
            enableMessageInterception,
            (findCachedView(R.id.switchCloseNote) as SwitchCompat?)?.isChecked == true,
            object : ResultCallback<BaseResult>(BaseResult::class.java) {
                // Success needs no action, since the local value was already set above.
                override fun handleData(baseResult: BaseResult) {}
                override fun showErrorToast(code: Int?, msg: String?) {
                    // On failure only a toast is shown; the switch and the local value keep their
                    // new position.
                    ToastUtils.showToast(2131821185)
                }
            })
    }

    private fun onBlockChanged(compoundButton: CompoundButton, b: Boolean) {
        ChatImManager
            .setMessageInterception((findCachedView(R.id.switchBlock) as SwitchCompat?)?.isChecked == true)
        LiveApi.setChatSettings(
            this,
            (findCachedView(R.id.switchBlock) as SwitchCompat?)?.isChecked == true,
            (findCachedView(R.id.switchCloseNote) as SwitchCompat?)?.isChecked == true,
            object : ResultCallback<BaseResult>(BaseResult::class.java) {
                override fun handleData(baseResult: BaseResult) {}
                override fun showErrorToast(code: Int?, msg: String?) {
                    ToastUtils.showToast(2131821185)
                }
            })
    }

    private fun onSetPasswordClick(view: View) {
        if (passwordDialog != null) {
            passwordDialog!!.dismiss()
        }
        passwordDialog = SetChatPasswordDialog(this)
        passwordDialog!!.show()
    }

    override fun initView() {
        (findCachedView(R.id.ivMessageSetPassword) as ImageView?)?.setOnClickListener { onSetPasswordClick(it) }
    }

    override fun loadData2() {
        (findCachedView(R.id.switchCloseNote) as SwitchCompat?)?.isChecked =
            ChatImManager.isMessageNotify()
        (findCachedView(R.id.switchBlock) as SwitchCompat?)?.isChecked =
            ChatImManager.isMessageInterception()
        // Asks the server for the stored settings with no parameters; if the reply has no data,
        // the listeners are never attached and switch changes send nothing.
        LiveApi.postRequestDefault(
            this,
            "live-api/v2.0.0/chatsetting/get",
            null,
            object : ResultCallback<ChatSettingResult>(ChatSettingResult::class.java) {
                override fun handleData(baseResult: ChatSettingResult) {
                    val data: ChatSettingBean? = baseResult.data
                    if (data != null) {
                        val imManager: ChatImManager = ChatImManager
                        // A missing enableMessageNotify counts as on and a missing
                        // enableMessageInterception as off, so data with both null gives notify on
                        // and block off.
                        imManager.setMessageNotify(if (data.enableMessageNotify == false) false else true)
                        imManager.setMessageInterception(if (data.enableMessageInterception == true) true else false)
                        (findCachedView(R.id.switchCloseNote) as SwitchCompat?)?.isChecked =
                            imManager.isMessageNotify()
                        (findCachedView(R.id.switchBlock) as SwitchCompat?)?.isChecked =
                            imManager.isMessageInterception()
                        (findCachedView(R.id.switchCloseNote) as SwitchCompat?)?.setOnCheckedChangeListener {
                            // Listeners are attached only after the switches were set from the
                            // server values, so those assignments do not send an update back.
                            compoundButton, b -> onMessageNotifyChanged(compoundButton, b)
                        }
                        (findCachedView(R.id.switchBlock) as SwitchCompat?)?.setOnCheckedChangeListener {
                            compoundButton, b -> onBlockChanged(compoundButton, b)
                        }
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492934)
    }

    // Looks a view up by id once and keeps it for later calls
    override fun <T : View?> findCachedView(id: Int): T? {
        // A view that is not found is not cached, so it is looked up again on the next call.
        var view: View? = views[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T?
    }
}
