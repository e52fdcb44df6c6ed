/*
 * Runs one shared IM session for live rooms. It gets login credentials from an MMKV cache or a
 * server request, sets up and logs in the IM SDK, joins and leaves groups, and passes incoming
 * messages to registered listeners on the main thread. imStatus decides what enterGroup does:
 * while the SDK is starting or logging in, listeners wait in waitingJoinMap. Once login succeeds,
 * relogin joins every waiting group, and JoinGroupCallback moves each listener into joinedMap,
 * which the message and member listeners read. The object also keeps a one-day ban list and cached
 * notify/interception flags, and puts a password check in front of one-to-one chat.
 */
package app.live.util

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo
import com.tencent.qcloud.tuikit.tuichat.bean.MessageReceiptInfo
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.app.MiteBexApplication
import com.evrobex.mitebex.dialog.SetChatPasswordDialog
import com.evrobex.mitebex.model.ChatSettingResult
import com.evrobex.mitebex.model.ChatUserInfo
import com.evrobex.mitebex.model.LoginIMInfoBean
import com.evrobex.mitebex.model.LoginIMInfoResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserProfileResult
import java.text.SimpleDateFormat

/**
 * 独立的聊天室IM管理类.
 */
object ChatImManager {
    /**
     * Every MMKV.defaultMMKV call in this object passes this key, so values written here can only
     * be read back through the same key.
     */
    private const val CRYPT_KEY = "YOUR_MMKV_CRYPT_KEY"
    /**
     * Every listener dispatch is posted through this handler so listener code runs on the main
     * thread; LoginCallback also uses it to delay login retries.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Changed by enterGroup, initSdk, relogin, clearImSession and the login callbacks; enterGroup
     * branches on it to start setup, queue a listener, retry a failed login or join at once.
     */
    var imStatus = ImStatus.UNINITED
    /**
     * Counts login failures in a row. It is reset on login success and when enterGroup starts a
     * fresh join; after three retries LoginCallback gives up with LOGIN_FAILED.
     */
    private var loginRetryCount = 0
    /**
     * Maps group id to listeners waiting for login. relogin drains and clears it;
     * JoinGroupCallback puts listeners back for join error codes -10003 and -10001.
     */
    private val waitingJoinMap = mutableMapOf<String, MutableList<ImMessageListener>>()
    /**
     * Maps group id to listeners whose join succeeded. A non-empty list means the group is joined,
     * and group messages are delivered only to the list of their own group.
     */
    val joinedMap = mutableMapOf<String, MutableList<ImMessageListener>>()
    /**
     * Key in the current user's MMKV store under which banMap is saved as a JSON string.
     */
    const val banMapKey = "ban_map_key"
    @JvmField
    var banMap: MutableMap<String, String>? = null
    /**
     * Produces today's day string, which is compared with banMap values.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")//SimpleDateFormat不是线程安全类

    /**
     * Null means not yet read; the first isMessageNotify call fills it from MMKV, and later calls
     * skip storage.
     */
    private var messageNotifyCache: Boolean? = null
    /**
     * Null means not yet read; filled the same way by isMessageInterception.
     */
    private var messageInterceptionCache: Boolean? = null
    /**
     * When true, startChat opens the chat straight away and skips the server password check.
     */
    var directChatEnabled = false
    /**
     * Set while a password check request is running; ChatPasswordCheckCallback.onFinish clears it,
     * so repeated taps during a check are ignored.
     */
    private var profileFetching = false

    /**
     * Resolves login info, then joins its scoreRoomId with roomEnable true, so the global IM
     * switch does not block the room.
     */
    fun enterRoom(listener: ImMessageListener) {
        withLoginInfo(JoinListenerCallback(listener))
    }

    /**
     * Resolves login info the same way and leaves scoreRoomId for this listener; if fetching the
     * info fails, nothing happens.
     */
    fun quitRoom(listener: ImMessageListener) {
        withLoginInfo(QuitListenerCallback(listener))
    }

    /**
     * Wraps the uid with every other field null, so openChat puts no chatName in the bundle.
     */
    fun startChatByUid(context: Context, uid: Long?) {
        startChat(context, ChatUserInfo(uid, null, null, null, null, null))
    }

    /**
     * Without direct chat, asks the server whether a chat password is set. The callback then shows
     * the password dialog or opens the chat. A call made while a check is still running returns
     * without doing anything.
     */
    fun startChat(context: Context, info: ChatUserInfo?) {
        if (directChatEnabled) {
            openChat(info)
        } else {
            if (profileFetching) {
                return
            }
            profileFetching = true
            LiveApi.checkChatPasswordSet(context, ChatPasswordCheckCallback(context, info, StringDataResult::class.java))
        }
    }

    /**
     * Returns true only when the uid's stored day equals today. An entry from any other day is
     * removed and the map saved again, so stale bans clear when first looked up. A null uid is
     * never banned.
     */
    fun isBanned(uid: String?): Boolean {
        val map = getBanMap()

        return if (uid != null) {
            val day = map[uid]
            if (day != null) {
                if (dateFormat.format(System.currentTimeMillis()) == day) {
                    return true
                } else {
                    map.remove(uid)
                    saveBanMap()
                }
            }
            false
        } else {
            false
        }
    }

    /**
     * Updates the cache and the default (not per-user) MMKV store together, so later reads match
     * without touching storage.
     */
    fun setMessageInterception(intercept: Boolean) {
        messageInterceptionCache = intercept
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
        mmkv.encode("message_interception", intercept)
    }

    /**
     * Reads false when the value has never been stored.
     */
    fun isMessageInterception(): Boolean {
        if (messageInterceptionCache == null) {
            val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
            messageInterceptionCache = mmkv.decodeBool("message_interception", false)
        }
        return messageInterceptionCache == true
    }

    /**
     * Same pattern as setMessageInterception, under its own key.
     */
    fun setMessageNotify(notify: Boolean) {
        messageNotifyCache = notify
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
        mmkv.encode("message_notify", notify)
    }

    /**
     * Unlike interception, notification reads true when never stored.
     */
    fun isMessageNotify(): Boolean {
        if (messageNotifyCache == null) {
            val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
            messageNotifyCache = mmkv.decodeBool("message_notify", true)
        }
        return messageNotifyCache == true
    }

    /**
     * IM开关, 首次读取后缓存.
     */
    private fun isImEnabled(): Boolean {
        // Defaults to enabled when unset. The value is cached in KeyAccessChecker.imEnabled after
        // the first read.
        if (KeyAccessChecker.imEnabled == null) {
            // roomEnable in enterGroup bypasses this switch, but the text-message and member-enter
            // callbacks check it on every event.
            KeyAccessChecker.imEnabled = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY).decodeBool("enable_im_key", true)
        }
        return KeyAccessChecker.imEnabled!!
    }

    /**
     * Uninitialises the SDK and deletes the cached credentials from both the per-user store and
     * the default store, since saveLoginInfo writes to one or the other depending on login state.
     * The next withLoginInfo then has to fetch from the server.
     */
    fun clearImSession() {
        TUILogin.unInit()
        imStatus = ImStatus.UNINITED
        Log.i(getLogTag(), "imSdkStatus=$imStatus")
        MmkvStore.currentUserStore().remove("im_info_key_v1")
        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY).remove("im_info_key_v1")
    }

    /**
     * A listener joins an already joined group or a pending wait without new SDK calls. Otherwise
     * the path depends on imStatus. For example, from UNINITED the listener is queued, status
     * becomes INITING, and credentials are resolved for initSdk.
     */
    fun enterGroup(groupId: String?, listener: ImMessageListener, roomEnable: Boolean) {
        if (!roomEnable && !isImEnabled()) {
            Log.i(getLogTag(), "Disable join group")
            return
        }

        Log.i(getLogTag(), "Begin joinGroup: $groupId imSdkStatus=$imStatus")
        if (groupId == null) {
            return
        }
        // Another listener already joined this group, so this one only needs to be recorded.
        if (joinedMap[groupId]?.isNotEmpty() == true) {
            Log.i(getLogTag(), "Attach to joinedMap")
            addListener(joinedMap, groupId, listener)
            return
        }
        if (waitingJoinMap[groupId]?.isNotEmpty() == true) {
            Log.i(getLogTag(), "Attach to waitingJoinMap")
            addListener(waitingJoinMap, groupId, listener)
            return
        }
        // Each fresh join path starts with a full budget of three login retries.
        loginRetryCount = 0
        when (imStatus) {
            ImStatus.UNINITED -> {
                imStatus = ImStatus.INITING
                Log.i(getLogTag(), "imSdkStatus=$imStatus")
                addListener(waitingJoinMap, groupId, listener)
                // 未初始化
                withLoginInfo(InitCallback())
            }
            // Queued listeners are joined by relogin's wrapped callback once login succeeds.
            ImStatus.INITING, ImStatus.LOGING -> {
                addListener(waitingJoinMap, groupId, listener)
            }
            // Gets credentials again and calls relogin, whose success drains waitingJoinMap,
            // including this listener.
            ImStatus.LOGIN_FAILED -> {
                addListener(waitingJoinMap, groupId, listener)
                withLoginInfo(LoginFailCallback())
            }
            ImStatus.INITED -> {
                // The listener goes into joinedMap only when JoinGroupCallback.onSuccess runs.
                joinGroup(groupId, mutableListOf(listener))
            }
        }
    }

    /**
     * Answers synchronously from the cache when it holds valid info; otherwise it answers later
     * from the server request, so callers must work in either case.
     */
    fun withLoginInfo(listener: LoginResultListener) {
        val info = getSavedLoginInfo()
        if (info != null) {
            // 使用缓存
            listener.onSuccess(info)
        } else {
            // 重新获取
            fetchLoginInfo(true, listener)
        }
    }

    /**
     * firstRequest controls how LoginInfoCallback handles a uid mismatch. A logged-in user also
     * gets a separate request that refreshes the notify/interception settings, whatever the login
     * info request returns.
     */
    fun fetchLoginInfo(firstRequest: Boolean, listener: LoginResultListener) {
        LiveApi.postRequestDefault(null, "live-passport/v1.5.9/user/getLoginIMInfo", null,
                LoginInfoCallback(firstRequest, listener, LoginIMInfoResult::class.java)
        )
        if (UserSession.instance.hasUserInfo()) {
            LiveApi.postRequestDefault(MiteBexApplication.getInstance(), "live-api/v2.0.0/chatsetting/get", null,
                    ChatSettingCallback(ChatSettingResult::class.java)
            )
        }
    }

    /**
     * Returns null when the cached userId is empty, when a logged-in user's uid differs from it,
     * or when no user is logged in and the id lacks the 游客 prefix. Exceptions thrown while
     * decoding also give null. It reads only the per-user store.
     */
    private fun getSavedLoginInfo(): LoginIMInfoBean? {
        try {
            val info = MmkvStore.currentUserStore().decodeParcelable("im_info_key_v1", LoginIMInfoBean::class.java)
            if (TextUtils.isEmpty(info?.userId)) {
                return null
            }
            if (UserSession.instance.hasUserInfo()) {
                if (UserSession.instance.getUserInfo()?.uid != info?.userId) {
                    return null
                }
            } else {
                if (!info!!.userId.startsWith("游客")) {
                    return null
                }
            }
            return info
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A null sdkAppID puts the status back to UNINITED, so a later enterGroup starts over. SDK
     * logging is switched off, and ImConnectListener receives the credentials.
     */
    private fun initSdk(info: LoginIMInfoBean) {
        Log.i(getLogTag(), "initSDK sdkAppID:" + info.sdkAppID)
        if (info.sdkAppID == null) {
            imStatus = ImStatus.UNINITED
            return
        }
        val config = V2TIMSDKConfig()
        config.logLevel = V2TIMSDKConfig.V2TIM_LOG_NONE
        TUILogin.init(MiteBexApplication.getInstance(), info.sdkAppID!!, config, ImConnectListener(info))
    }

    /**
     * Sets LOGING and wraps the caller's callback. After login succeeds, the wrapper runs that
     * callback, then joins every waiting group and clears the queue. If the SDK is already logged
     * in, it logs out first, and LogoutCallback logs in whatever the logout result.
     */
    fun relogin(info: LoginIMInfoBean, callback: (() -> Unit)?) {
        imStatus = ImStatus.LOGING
        val callback: () -> Unit = {
            callback?.invoke()
            try {
                // Each group's list is handed to its JoinGroupCallback before the map is cleared;
                // join errors -10003 or -10001 later put those listeners back in the queue.
                for (groupID in waitingJoinMap.keys) {
                    val list = waitingJoinMap[groupID]
                    V2TIMManager.getInstance().joinGroup(groupID, "", JoinGroupCallback(groupID, list))
                }
                waitingJoinMap.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            TUILogin.logout(LogoutCallback(info, callback))
        } else {
            login(info, callback)
        }
    }

    /**
     * LoginCallback handles success, status changes and delayed retries.
     */
    private fun login(info: LoginIMInfoBean, callback: (() -> Unit)) {
        Log.i(getLogTag(), "userId:" + info.userId)
        TUILogin.login(info.userId, info.userSig, LoginCallback(callback))
    }

    /**
     * 加入群聊.
     */
    fun joinGroup(groupId: String?, list: List<ImMessageListener>?) {
        // Joins with an empty message; listeners are recorded in joinedMap only when the join
        // succeeds.
        V2TIMManager.getInstance().joinGroup(groupId, "", JoinGroupCallback(groupId, list))
    }

    /**
     * Asks the SDK to leave only when the last listener goes. Example: with A and B joined,
     * quitting A leaves B and no SDK call; quitting B empties the list and quits the group. A null
     * listener clears the group from both maps without any SDK quit.
     */
    fun quitGroup(groupId: String?, listener: ImMessageListener?) {
        Log.i(getLogTag(), "Begin quitGroup: $groupId")
        if (groupId == null) {
            return
        }
        // 先从等待队列移除然后从已在列表移除
        removeListener(waitingJoinMap, groupId, listener)
        // True only if this listener was really in joinedMap for the group.
        val toQuit = removeListener(joinedMap, groupId, listener)
        if (joinedMap[groupId]?.isNotEmpty() == true) {
            Log.i(getLogTag(), "Remain ${joinedMap[groupId]?.size} listener. Just detach from joinedMap. group: $groupId")
        } else if (toQuit) {
            Log.i(getLogTag(), "Need quit group: $groupId")
            V2TIMManager.getInstance().quitGroup(groupId, QuitGroupCallback(groupId))
        } else {
            Log.i(getLogTag(), "Try quit group $groupId, but not contained")
        }
    }

    /**
     * Ignores info that fails isSatisfactory. It writes to the per-user store for a logged-in user
     * and to the default store otherwise.
     */
    private fun saveLoginInfo(info: LoginIMInfoBean) {
        if (info.isSatisfactory()) {
            if (UserSession.instance.hasUserInfo()) {
                MmkvStore.currentUserStore().encode("im_info_key_v1", info)
            } else {
                val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
                mmkv.encode("im_info_key_v1", info)
            }
        }
    }

    /**
     * Null listeners are ignored. A listener already in the list is not added again, so it is
     * never dispatched twice for the same group.
     */
    private fun addListener(targetMap: MutableMap<String, MutableList<ImMessageListener>>, groupId: String, listener: ImMessageListener?) {
        if (listener == null) {
            return
        }
        try {
            var list = targetMap[groupId]
            if (list == null) {
                list = mutableListOf()
                list.add(listener)
                targetMap[groupId] = list
            } else {
                if (!list.contains(listener)) {
                    list.add(listener)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 移除一个listener.
     */
    private fun removeListener(targetMap: MutableMap<String, MutableList<ImMessageListener>>, groupId: String, listener: ImMessageListener?): Boolean {
        // Returns true only when the listener was found and removed. A list that becomes empty is
        // removed with its key, so listener lists left by this method are never empty.
        if (listener == null) {
            try {
                targetMap.remove(groupId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
        try {
            val list = targetMap[groupId]
            if (list?.contains(listener) == true) {
                list.remove(listener)
                if (list.isEmpty()) {
                    targetMap.remove(groupId)
                }
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Needs a uid. It builds the bundle for the one-to-one chat page and sets chatName only when
     * anchorName is present.
     */
    private fun openChat(info: ChatUserInfo?) {
        if (info?.uid == null) {
            return
        }
        val bundle = Bundle()
        bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C)
        bundle.putString("chatId", info.uid?.toString())
        bundle.putSerializable("jqUserInfo", info)
        if (info.anchorName != null) {
            bundle.putString("chatName", info.anchorName)
        }
        bundle.putBoolean("isTopChat", false)
        TUICore.startActivity("TUIC2CChatActivity", bundle)
    }

    /**
     * Loads the map once, and only for a logged-in user. Entries whose day is not today are pruned
     * and the result saved. If no user is logged in, the string is empty, or parsing fails, it
     * returns an empty in-memory map instead.
     */
    fun getBanMap(): MutableMap<String, String> {
        if (banMap == null && UserSession.instance.hasUserInfo()) {
            try {
                val str = MmkvStore.currentUserStore().decodeString(banMapKey)
                if (!TextUtils.isEmpty(str)) {
                    // as? gives null when the JSON is not a map, which leads to the empty-map
                    // fallback below.
                    banMap = JSON.parseObject(str) as? MutableMap<String, String>
                    val keySet = banMap?.keys
                    if (keySet != null) {
                        val day = dateFormat.format(System.currentTimeMillis())
                        val removeList = mutableListOf<String>()
                        for (uid in keySet) {
                            if (banMap?.get(uid) != day) {
                                removeList.add(uid)
                            }
                        }
                        for (uid in removeList) {
                            banMap?.remove(uid)
                        }
                        saveBanMap()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (banMap == null) {
            banMap = mutableMapOf()
        }
        return banMap!!
    }

    /**
     * Saves only for a logged-in user; without one, ban changes stay in memory.
     */
    private fun saveBanMap() {
        if (banMap != null && UserSession.instance.hasUserInfo()) {
            MmkvStore.currentUserStore().encode(banMapKey, JSON.toJSONString(banMap))
        }
    }

    /**
     * UNINITED becomes INITING in enterGroup, LOGING in relogin, then INITED or LOGIN_FAILED in
     * LoginCallback; failures during setup return to UNINITED.
     */
    enum class ImStatus(val status: Int) {
        UNINITED(0),
        INITING(1),
        LOGING(2),
        LOGIN_FAILED(3),
        INITED(4)
    }

    /**
     * onSuccess may receive null info, and implementations here check for it.
     */
    interface LoginResultListener {
        fun onSuccess(info: LoginIMInfoBean?): Unit

        fun onFailure(code: Int?, desc: String?): Unit
    }

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    interface ImMessageListener {
        fun onJoined() {}

        fun onGroupCustomMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, customData: String?) {}

        fun onGroupTextMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {}

        fun onC2cCustomMessage(msgID: String?, sender: V2TIMUserInfo?, customData: String?) {}

        fun onMemberEnter2(groupID: String?, memberList: List<V2TIMGroupMemberInfo>?) {}
    }

    /**
     * Public handle to the private message listener object.
     */
    val msgListener: V2TIMSimpleMsgListener = ImSimpleMsgListener

    /**
     * Group messages go only to listeners in joinedMap for that group, and senders banned today
     * are skipped. Each dispatch is posted to the main handler.
     */
    private object ImSimpleMsgListener : V2TIMSimpleMsgListener() {
        private fun dispatchGroupCustom(listener: ImMessageListener, msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, customData: String) {
            listener.onGroupCustomMessage(msgID, groupID, sender, customData)
        }

        private fun dispatchGroupText(listener: ImMessageListener, msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {
            listener.onGroupTextMessage(msgID, groupID, sender, text)
        }

        private fun dispatchC2cCustom(listener: ImMessageListener, msgID: String?, sender: V2TIMUserInfo?, customData: String) {
            listener.onC2cCustomMessage(msgID, sender, customData)
        }

        /**
         * Only text messages check the IM switch; custom group messages are delivered even when it
         * is off.
         */
        override fun onRecvGroupTextMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, text: String?) {
            Log.i(getLogTag(), "onRecvGroupTextMessage msgID:" + msgID
                    + " groupID:" + groupID + " nickName:" + sender?.nickName + " text:" + text + " sender:" + JSON.toJSONString(sender))
            if (isImEnabled()) {
                if (isBanned(sender?.userID)) {
                    Log.i(getLogTag(), "onRecvGroupTextMessage User is ban. uid:" + sender?.userID)
                } else {
                    val listeners = joinedMap[groupID]
                    listeners?.let {
                        for (targetListener in it) {
                            mainHandler.post { dispatchGroupText(targetListener, msgID, groupID, sender, text) }
                        }
                    }
                }
            }
        }

        /**
         * Null payloads are dropped. The payload is decoded as UTF-8, and any exception while
         * dispatching is caught and printed.
         */
        override fun onRecvGroupCustomMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, customData: ByteArray?) {
            if (customData == null) {
                return
            }
            try {
                val strCustomData = String(customData, Charsets.UTF_8)
                Log.i(getLogTag(), "onRecvGroupCustomMessage msgID:$msgID groupID:$groupID nickName:${sender?.nickName} sender:${JSON.toJSONString(sender)} customData:$strCustomData")
                if (isBanned(sender?.userID)) {
                    Log.i(getLogTag(), "onRecvGroupCustomMessage User is ban. uid:" + sender?.userID)
                } else {
                    val listeners = joinedMap[groupID]
                    listeners?.let {
                        for (targetListener in listeners) {
                            mainHandler.post { dispatchGroupCustom(targetListener, msgID, groupID, sender, strCustomData) }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A one-to-one custom message goes to every listener of every joined group. A listener
         * registered in two groups receives it twice.
         */
        override fun onRecvC2CCustomMessage(msgID: String?, sender: V2TIMUserInfo?, customData: ByteArray?) {
            if (customData == null) {
                return
            }
            try {
                val strCustomData = String(customData, Charsets.UTF_8)
                Log.i(getLogTag(), "onRecvC2CCustomMessage msgID:" + msgID + " nickName:" + sender?.nickName + " sender:" + JSON.toJSONString(sender) + " customData:" + strCustomData)
                // Listeners are copied into a new list before posting, so later map changes do not
                // affect this dispatch.
                val listeners = mutableListOf<ImMessageListener>()
                for (key in joinedMap.keys) {
                    val list = joinedMap[key]
                    if (list != null && list.isNotEmpty()) {
                        listeners.addAll(list)
                    }
                }
                for (targetListener in listeners) {
                    mainHandler.post { dispatchC2cCustom(targetListener, msgID, sender, strCustomData) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    val groupListener: V2TIMGroupListener = GroupListener

    /**
     * Forwards member-enter events to the group's joined listeners when IM is enabled, catching
     * listener exceptions.
     */
    private object GroupListener : V2TIMGroupListener() {
        private fun dispatchMemberEnter(listener: ImMessageListener, groupID: String?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
            try {
                listener.onMemberEnter2(groupID, memberList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onMemberEnter(groupID: String?, memberList: MutableList<V2TIMGroupMemberInfo>?) {
            Log.i(getLogTag(), "onMemberEnter groupID:" + groupID)
            if (!isImEnabled()) {
                return
            }
            val listeners = joinedMap[groupID]
            try {
                if (listeners != null) {
                    // Posts in reverse registration order, one message per listener.
                    for (index in listeners.size - 1 downTo 0) {
                        val targetListener = listeners[index]
                        mainHandler.post { dispatchMemberEnter(targetListener, groupID, memberList) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    val c2cListener: C2CChatEventListener = C2cChatListener

    /**
     * Plays the notification sound for new non-group messages only when notify is on, interception
     * is off, a user is logged in, the sound setting is enabled and a sound id is loaded.
     */
    private object C2cChatListener : C2CChatEventListener() {
        override fun onRecvNewMessage(messageInfo: MessageInfo?) {
            if (isMessageNotify() && !isMessageInterception() && messageInfo?.groupId == null) {
                if (UserSession.instance.hasUserInfo()) {
                    val setting = MatchScoreManager.loadSetting()
                    if (setting.sound) {
                        val soundId = SoundPlayer.soundId
                        if (soundId != null) {
                            try {
                                SoundPlayer.soundPool?.play(soundId, 1f, 1f, 0, 0, 1f)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }

        override fun exitC2CChat(userID: String?) {
        }

        override fun onFriendNameChanged(userID: String?, remark: String?) {
        }

        override fun onReadReport(receiptList: MutableList<MessageReceiptInfo>?) {
        }

        override fun handleRevoke(position: String?) {
        }
    }

    /**
     * Fixed tag shared by all log lines in this object.
     */
    @JvmStatic
    fun getLogTag(): String {
        return "LiveChatTag" + "Im"
    }

    /**
     * Only logs; quitGroup has already updated the listener maps before the SDK call.
     */
    private class QuitGroupCallback constructor(private val groupId: String?) : V2TIMCallback {

        override fun onSuccess() {
            Log.i(getLogTag(), "quitGroup onSuccess $groupId")
        }

        override fun onError(code: Int, desc: String?) {
            Log.e(getLogTag(), "quitGroup onError $groupId $code $desc")
        }
    }

    /**
     * On success each listener gets onJoined on the main thread and is recorded in joinedMap; a
     * null groupId is stored under the empty string.
     */
    private class JoinGroupCallback constructor(private val groupId: String?, private val listeners: List<ImMessageListener>?) : V2TIMCallback {

        override fun onSuccess() {
            Log.i(getLogTag(), "joinGroup onSuccess groupId:$groupId list:" + listeners?.size)
            listeners?.let {
                for (listener in listeners) {
                    mainHandler.post { notifyJoined(listener) }
                    addListener(joinedMap, groupId.orEmpty(), listener)
                }
            }
        }

        private fun notifyJoined(listener: ImMessageListener) {
            listener.onJoined()
        }

        override fun onError(code: Int, desc: String?) {
            Log.e(getLogTag(), "joinGroup onError $code $desc")
            // For these two codes, listeners go back to waitingJoinMap so the next relogin joins
            // again; after any other error they are dropped.
            if (code == -10003 || code == -10001) {//re-join
                listeners?.let {
                    for (listener in it) {
                        addListener(waitingJoinMap, groupId.orEmpty(), listener)
                    }
                }
            }
        }
    }

    /**
     * Success sets INITED, resets the retry count and runs the wrapped callback. After a failure,
     * code 6017 first resets the status to UNINITED. Then counts 0, 1 and 2 each schedule a retry
     * one second later, and a failure at count 3 sets LOGIN_FAILED, which makes four attempts in
     * all.
     */
    class LoginCallback constructor(private val callback: (() -> Unit)) : V2TIMCallback {
        override fun onSuccess() {
            Log.i(getLogTag(), "login onSuccess")
            imStatus = ImStatus.INITED
            Log.i(getLogTag(), "imSdkStatus=$imStatus")
            loginRetryCount = 0
            callback()
        }

        override fun onError(code: Int, desc: String?) {
            Log.e(getLogTag(), "login onError $code $desc")
            if (code == 6017) {
                imStatus = ImStatus.UNINITED
            }
            if (loginRetryCount < 3) {
                loginRetryCount++
                mainHandler.postDelayed({ retryLogin(callback) }, 1000)
            } else {
                imStatus = ImStatus.LOGIN_FAILED
                Log.i(getLogTag(), "login onError LOGIN_FAILED")
            }
        }

        /**
         * Fetches fresh credentials from the server rather than the cache. If the fetch fails, the
         * retry ends silently and imStatus keeps its current value.
         */
        private fun retryLogin(callback: () -> Unit) {
            fetchLoginInfo(true, object : LoginResultListener {
                override fun onSuccess(info: LoginIMInfoBean?) {
                    if (info != null) {
                        relogin(info, callback)
                    }
                }

                override fun onFailure(code: Int?, desc: String?) {
                }
            })
        }
    }

    /**
     * Logs in again whether or not the logout succeeded.
     */
    private class LogoutCallback constructor(private val info: LoginIMInfoBean, private val callback: () -> Unit) : V2TIMCallback {
        override fun onSuccess() {
            Log.i(getLogTag(), "logout onSuccess")
            login(info, callback)
        }

        override fun onError(code: Int, desc: String?) {
            Log.e(getLogTag(), "logout onError $code $desc")
            login(info, callback)
        }
    }

    /**
     * Uses the room id from the login info; if the info cannot be obtained, nothing is quit.
     */
    private class QuitListenerCallback constructor(private val listener: ImMessageListener) : LoginResultListener {
        override fun onSuccess(info: LoginIMInfoBean?) {
            quitGroup(info?.scoreRoomId, listener)
        }

        override fun onFailure(code: Int?, desc: String?) { // 失败，不用加入也不用退出
        }
    }

    /**
     * Passes roomEnable true, so the room joins even when the global IM switch is off.
     */
    private class JoinListenerCallback constructor(private val listener: ImMessageListener) : LoginResultListener {
        override fun onSuccess(info: LoginIMInfoBean?) {
            enterGroup(info?.scoreRoomId, listener, true)
        }

        override fun onFailure(code: Int?, desc: String?) { // 失败，不用加入也不用退出
        }
    }

    /**
     * Used by enterGroup after LOGIN_FAILED; null info or a fetch failure keeps the status at
     * LOGIN_FAILED.
     */
    private class LoginFailCallback : LoginResultListener {
        override fun onSuccess(info: LoginIMInfoBean?) {
            if (info != null) {
                Log.i(getLogTag(), "imSdkStatus=$imStatus")
                relogin(info, null)
            } else {
                imStatus = ImStatus.LOGIN_FAILED
            }
        }

        override fun onFailure(code: Int?, desc: String?) {
            imStatus = ImStatus.LOGIN_FAILED
        }
    }

    /**
     * Exceptions and Errors from initSdk are caught and logged; missing info or a failed fetch
     * puts the status back to UNINITED.
     */
    private class InitCallback : LoginResultListener {
        override fun onSuccess(info: LoginIMInfoBean?) {
            if (info != null) {
                try {
                    initSdk(info)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(getLogTag(), "InitImSdk Exception")
                } catch (e: Error) {
                    e.printStackTrace()
                    Log.e(getLogTag(), "InitImSdk Error")
                }
            } else {
                imStatus = ImStatus.UNINITED
            }
        }

        override fun onFailure(code: Int?, desc: String?) {
            imStatus = ImStatus.UNINITED
        }
    }

    /**
     * Clears the session if the server's sdkAppID differs from the cached one. If a logged-in
     * user's uid differs from the returned userId, the first request calls getUserProfile through
     * ImRenewalCallback. A later request logs the user out, shows the expired toast and goes on
     * with the returned credentials. Null data reports failure 1001.
     */
    private class LoginInfoCallback constructor(private val firstRequest: Boolean, private val listener: LoginResultListener, resultClass: Class<LoginIMInfoResult>?) : ResultCallback<LoginIMInfoResult>(resultClass) {
        override fun showErrorToast(errorCode: Int?, errorMsg: String?) {
            super.showErrorToast(errorCode, errorMsg)
            Log.e(getLogTag(), "getLoginIMInfo onError code:$errorCode msg:$errorMsg")
            listener.onFailure(errorCode, errorMsg)
        }

        override fun handleData(result: LoginIMInfoResult) {
            val info = result.data
            if (info != null) {
                val savedInfo = getSavedLoginInfo()
                if (savedInfo != null && savedInfo.sdkAppID != info.sdkAppID) {
                    clearImSession()
                }
                if (UserSession.instance.hasUserInfo() && info.userId != UserSession.instance.getUserInfo()?.uid) {
                    Log.i(getLogTag(), "User is login ,but uid = ${info.userId}")
                    if (firstRequest) {
                        LiveApi.getUserProfile(null, ImRenewalCallback(listener, UserProfileResult::class.java))
                    } else {
                        Log.i(getLogTag(), "Go on im after try again.")
                        UserSession.instance.logout(false)
                        ToastUtils.showToast(R.string.account_info_is_expired)
                        saveLoginInfo(info)
                        listener.onSuccess(info)
                    }
                } else {
                    saveLoginInfo(info)
                    listener.onSuccess(info)
                }
            } else {
                listener.onFailure(1001, "Info is null!")
            }
        }
    }

    /**
     * Missing flags are stored as false, which turns notification off even though it reads true
     * when never stored.
     */
    private class ChatSettingCallback constructor(c: Class<ChatSettingResult>?) : ResultCallback<ChatSettingResult>(c) {
        override fun handleData(result: ChatSettingResult) {
            val setting = result.data
            if (setting != null) {
                setMessageNotify(setting.enableMessageNotify == true)
                setMessageInterception(setting.enableMessageInterception == true)
            }
        }
    }

    /**
     * The string "true" opens the password dialog at step 6, and the chat opens on success; any
     * other value opens the chat directly. With a null context no dialog is shown, so the chat
     * does not open.
     */
    private class ChatPasswordCheckCallback constructor(private val context: Context?, private val info: ChatUserInfo?, c: Class<StringDataResult>) : ResultCallback<StringDataResult>(c) {
        override fun handleData(result: StringDataResult) {
            if (result.data == "true") {//已设置密码
                val dialog = context?.let { SetChatPasswordDialog(it) }
                dialog?.successListener = object : SetChatPasswordDialog.OnSuccessListener {
                    override fun onSuccess() = openChat(info)
                }
                dialog?.showAtStep(6)
            } else { //未设置密码
                openChat(info)
            }
        }

        /**
         * Clears the guard so startChat accepts the next request.
         */
        override fun onFinish() {
            profileFetching = false
        }
    }
}
