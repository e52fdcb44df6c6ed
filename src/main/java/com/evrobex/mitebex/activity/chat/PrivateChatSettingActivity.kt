/*
 * Shows another user's chat profile with follow, report and block controls. initView binds any
 * ChatUserInfo passed in the intent. It then fetches the user's details from the server by uid,
 * taken from that object or from the jqUserId extra, and binds them again when they arrive.
 * Binding fills the avatar, name and label. Unless the user is the signed-in one, it also sets the
 * follow button, wires follow and report, and asks the IM SDK for the block list before wiring the
 * block switch. The follow state is kept both in userInfo.followed and on the button, and
 * updateFollowButton changes them together.
 */
package com.evrobex.mitebex.activity.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.facebook.drawee.view.SimpleDraweeView
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMFriendshipManager
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ChatUserInfo
import com.evrobex.mitebex.model.ChatUserResult
import java.util.LinkedHashMap

class PrivateChatSettingActivity : BaseActivity() {
    /**
     * Cache of views by id for findCachedView; filled lazily and never cleared.
     */
    private val views: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Last bound user; updateFollowButton writes its followed flag.
     */
    private var userInfo: ChatUserInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492941)
    }

    override fun initView() {
        // The safe cast gives null when the extra is absent or of another type, and bindUserInfo
        // then does nothing.
        val jqUserInfo = intent.getSerializableExtra("jqUserInfo") as? ChatUserInfo
        bindUserInfo(jqUserInfo)
        var uid: String? = null
        if (jqUserInfo != null) {
            // A ChatUserInfo whose uid is null falls back to the jqUserId extra below.
            uid = jqUserInfo.uid?.toString()
        }
        if (uid == null) {
            uid = intent.getStringExtra("jqUserId")
        }
        val callback = AnchorDetailCallback(uid, this)
        // With no uid from either source no request is made, and the screen keeps only what was
        // bound from the intent.
        if (uid != null) {
            val params: HashMap<String, String> = LinkedHashMap()
            params["uid"] = uid
            LiveApi.postRequest(
                this,
                "live-api/v2.0.0/attentions/getAnchorDetail",
                params,
                null,
                callback
            )
        }
    }

    private fun bindUserInfo(chatUserInfo: ChatUserInfo?) {
        if (chatUserInfo != null) {
            // Stored before the early return below, so updateFollowButton can reach it even for
            // the signed-in user.
            userInfo = chatUserInfo
            (findCachedView(R.id.sdvUserAvatar) as SimpleDraweeView?)?.setImageURI(chatUserInfo.anchorAvatar)
            (findCachedView(R.id.tvUserName) as TextView?)?.text = chatUserInfo.anchorName
            val identity = chatUserInfo.tagCategory
            // tagCategory 1 shows the label with its own icon, text and colour. 2 shows the label
            // as laid out. Any other value, including null, hides it.
            if (identity != null && identity == 1) {
                (findCachedView(R.id.llUserLabel) as LinearLayout?)?.visibility = View.VISIBLE
                (findCachedView(R.id.ivUserLabelIcon) as ImageView?)?.setImageResource(2131624055)
                (findCachedView(R.id.ivUserLabelText) as TextView?)?.text = getString(2131820932)
                (findCachedView(R.id.ivUserLabelText) as TextView?)?.setTextColor(
                    resources.getColor(2131099743)
                )
            } else {
                if (identity != null && identity == 2) {
                    (findCachedView(R.id.llUserLabel) as LinearLayout?)?.visibility = View.VISIBLE
                } else {
                    (findCachedView(R.id.llUserLabel) as LinearLayout?)?.visibility = View.GONE
                }
            }
            // For the user's own profile the button shows the not-followed state, and this call
            // attaches no follow, report or block handlers.
            if (chatUserInfo.uid?.toString() == UserSession.instance.getUserInfo()?.uid) {
                updateFollowButton(false)
                return
            }

            // The block switch gets its click listener only in BlackListCallback, after the list
            // is checked, whether the lookup succeeds or fails.
            V2TIMManager.getFriendshipManager().getBlackList(BlackListCallback(chatUserInfo, this))
            val followed = chatUserInfo.followed
            // A null followed flag shows as not followed.
            updateFollowButton(followed == true)
            (findCachedView(R.id.tvFollow) as TextView?)?.setOnClickListener {
                onFollowClick(
                    chatUserInfo,
                    it
                )
            }
            (findCachedView(R.id.ivPlayerReport) as ImageView?)?.setOnClickListener {
                onReportClick(
                    chatUserInfo,
                    it
                )
            }
        }
    }

    private fun onFollowClick(chatUserInfo: ChatUserInfo, view: View) {
        if (chatUserInfo.uid != null) {
            // Unfollowing asks for confirmation first; following is sent at once.
            if (chatUserInfo.followed == true) {
                val confirmDialog = ConfirmDialog(this)
                confirmDialog.setContent(getString(2131821050))
                confirmDialog.setCancelText(getString(2131821056))
                confirmDialog.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        // The button flips to not-followed before the request is sent.
                        // UnfollowCallback sets the same state again on success, and nothing here
                        // reverts it on failure.
                        onFollowStateChanged(false)
                        // addAttention is the request used for unfollowing here.
                        LiveApi.addAttention(
                            getContext(),
                            chatUserInfo.uid ?: 0L,
                            UnfollowCallback(this@PrivateChatSettingActivity)
                        )
                    }
                })
                confirmDialog.show()
            } else {
                // Following updates the button only after the server reports success, then shows a
                // toast.
                LiveApi.putAttention(this, chatUserInfo.uid ?: 0L,
                    object : ResultCallback<BaseResult>(BaseResult::class.java) {
                        override fun handleData(baseResult: BaseResult) {
                            onFollowStateChanged(true)
                            ToastUtils.showToast(2131821055)
                        }
                    })
            }
        }
    }

    private fun onReportClick(chatUserInfo: ChatUserInfo, view: View) {
        // Without a roomId the report click does nothing.
        val roomId = chatUserInfo.roomId
        if (roomId != null) {
            val intent: Intent = Intent(this, ChatReportActivity::class.java)
            intent.putExtra("ANCHOR_ROOM_ID", roomId)
            startActivity(intent)
        }
    }

    private fun updateFollowButton(isFollowed: Boolean) {
        // The casts below are not null-safe, so the layout must contain tvFollow.
        if (isFollowed) {
            // This is the same object the follow click handler holds, so its next click takes the
            // matching branch.
            userInfo?.followed = true
            (findCachedView<View>(R.id.tvFollow) as TextView).text = getString(2131821057)
            (findCachedView<View>(R.id.tvFollow) as TextView).setTextColor(resources.getColor(2131099955))
            (findCachedView<View>(R.id.tvFollow) as TextView).background =
                resources.getDrawable(2131231450)
        } else {
            userInfo?.followed = false
            (findCachedView<View>(R.id.tvFollow) as TextView).text = "+ 关注"
            (findCachedView<View>(R.id.tvFollow) as TextView).setTextColor(resources.getColor(2131100332))
            (findCachedView<View>(R.id.tvFollow) as TextView).background =
                resources.getDrawable(2131231449)
        }
    }

    private fun onBlockToggle(
        friendshipManager: V2TIMFriendshipManager,
        chatUserInfo: ChatUserInfo,
        view: View
    ) {
        // The position after the click decides add or remove. A failed request moves the switch
        // back to its previous position.
        if ((findCachedView<View>(R.id.switchBlock) as SwitchCompat).isChecked) {
            friendshipManager.addToBlackList(
                listOf(chatUserInfo.uid?.toString()),
                object : V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
                    // On success the switch stays where the user put it.
                    override fun onSuccess(v2TIMFriendOperationResults: List<V2TIMFriendOperationResult>?) {}

                    override fun onError(i: Int, s: String?) {
                        (findCachedView<View>(R.id.switchBlock) as SwitchCompat?)?.isChecked = false
                    }
                })
        } else {
            friendshipManager.deleteFromBlackList(
                listOf(chatUserInfo.uid?.toString()),
                object : V2TIMValueCallback<List<V2TIMFriendOperationResult>> {
                    override fun onSuccess(v2TIMFriendOperationResults: List<V2TIMFriendOperationResult>?) {}

                    override fun onError(i: Int, s: String?) {
                        (findCachedView<View>(R.id.switchBlock) as SwitchCompat?)?.isChecked = true
                    }
                })
        }
    }

    /**
     * Server details replace those from the intent, and all views and handlers are bound again.
     */
    private fun onUserInfoLoaded(chatUserInfo: ChatUserInfo?) {
        bindUserInfo(chatUserInfo)
    }

    private fun onFollowStateChanged(followed: Boolean) {
        updateFollowButton(followed)
    }

    private fun setupBlockSwitch(chatUserInfo: ChatUserInfo) {
        // A click listener is used rather than a checked-change listener, so setting isChecked
        // from BlackListCallback or the error paths sends no request.
        val friendshipManager = V2TIMManager.getFriendshipManager()
        (findCachedView(R.id.switchBlock) as SwitchCompat?)?.setOnClickListener {
            onBlockToggle(
                friendshipManager,
                chatUserInfo,
                it
            )
        }
    }

    // Looks a view up by id once and keeps it for later calls
    override fun <T : View?> findCachedView(id: Int): T? {
        var view: View? = views[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T?
    }

    /**
     * Handles the getAnchorDetail reply. If the reply lacks a uid, the requested one is filled in;
     * for example, a request for "42" with data.uid null gives uid 42L. Null data leads to a bind
     * that does nothing.
     */
    private class AnchorDetailCallback(
        private val userId: String?,
        private val activity: PrivateChatSettingActivity
    ) : ResultCallback<ChatUserResult>(ChatUserResult::class.java) {
        override fun handleData(chatUserResult: ChatUserResult) {
            if (chatUserResult.data?.uid == null) {
                chatUserResult.data?.uid = userId?.toLong()
            }
            activity.onUserInfoLoaded(chatUserResult.data)
        }

        override fun showErrorToast(code: Int?, msg: String?) {
            super.showErrorToast(code, msg)
        }
    }

    /**
     * Sets the not-followed state again once the server accepts the unfollow.
     */
    private class UnfollowCallback(private val activity: PrivateChatSettingActivity) :
        ResultCallback<BaseResult>(BaseResult::class.java) {
        override fun handleData(baseResult: BaseResult) {
            activity.onFollowStateChanged(false)
        }
    }

    /**
     * Turns the block switch on when the user appears in the block list, then wires the switch. On
     * an empty list or an error the switch keeps its layout state and is still wired.
     */
    private class BlackListCallback(
        private val jqUserInfo: ChatUserInfo,
        private val activity: PrivateChatSettingActivity
    ) : V2TIMValueCallback<List<V2TIMFriendInfo>> {
        override fun onSuccess(list: List<V2TIMFriendInfo>?) {
            if (list == null || list.isEmpty()) {
                activity.setupBlockSwitch(jqUserInfo)
                return
            }
            for (i in list.indices) {
                // IM user ids are compared with the uid as a string, and the first match ends the
                // scan.
                if (list[i].userID == jqUserInfo.uid?.toString()) {
                    (activity.findCachedView(R.id.switchBlock) as SwitchCompat?)?.isChecked = true
                    break
                }
            }
            activity.setupBlockSwitch(jqUserInfo)
        }

        override fun onError(i: Int, s: String?) {
            activity.setupBlockSwitch(jqUserInfo)
        }
    }
}
