/*
 * Reacts to IM SDK connection events by keeping the app's session and chat wiring in step with the
 * connection. A successful connect logs in again if setup is not yet past initialisation, then
 * re-registers the shared message and group listeners from ChatImManager. For users with stored
 * info, it also sets the chat event listener and creates the shared SoundPool. Being kicked
 * offline or an expired signature both fetch login info again, and a self-info change reloads the
 * user profile into UserSession.
 */
package app.live.util

import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.qcloud.tuikit.tuichat.TUIChatService
import com.evrobex.mitebex.R
import com.evrobex.mitebex.app.MiteBexApplication
import com.evrobex.mitebex.model.LoginIMInfoBean
import com.evrobex.mitebex.model.UserProfileResult

/**
 * userProfileBean supplies the credentials for the relogin in onConnectSuccess; when it is null,
 * that relogin is skipped.
 */
class ImConnectListener(val userProfileBean: LoginIMInfoBean?) : V2TIMSDKListener() {
    override fun onConnectFailed(code: Int, error: String) {
        Log.i(CHAT_TAG_IM, "initSDK onConnectFailed")
    }

    override fun onConnectSuccess() {
        Log.i(CHAT_TAG_IM, "initSDK onConnectSuccess")
        // Not yet past initialisation: log in again with the stored IM info
        if (ChatImManager.imStatus <= ChatImManager.ImStatus.INITING) {
            Log.i(CHAT_TAG_IM, "imSdkStatus=" + ChatImManager.imStatus)
            userProfileBean?.let { ChatImManager.relogin(it, null) }
        }
        // Removing before adding keeps exactly one registration of msgListener when the connection
        // succeeds again after a reconnect.
        V2TIMManager.getInstance().removeSimpleMsgListener(ChatImManager.msgListener)
        V2TIMManager.getInstance().addSimpleMsgListener(ChatImManager.msgListener)
        V2TIMManager.getInstance().setGroupListener(ChatImManager.groupListener)
        // The chat listener and sound pool are set up only when the session holds user info.
        if (UserSession.instance.hasUserInfo()) {
            TUIChatService.getInstance().setChatEventListener(ChatImManager.c2cListener)
            val application = MiteBexApplication.getInstance()
            // Create the shared sound pool only once
            if (SoundPlayer.soundPool == null) {
                val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                // Up to 16 sounds can play at once from the shared pool.
                SoundPlayer.soundPool = SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attributes).build()
                SoundPlayer.soundPool?.load(application, 2131755012, 1)
                SoundPlayer.soundPool?.setOnLoadCompleteListener(SoundPlayer::onLoadComplete)
            }
        }
    }

    override fun onConnecting() {
        Log.i(CHAT_TAG_IM, "initSDK onConnecting")
    }

    override fun onKickedOffline() {
        Log.i(CHAT_TAG_IM, "initSDK onKickedOffline")
        // The local session is cleared first, and the refetch passes a request with no listener,
        // so a failed fetch gets no further handling here.
        UserSession.instance.logout(false)
        ToastUtils.showToast(R.string.login_too_much)
        ChatImManager
            .fetchLoginInfo(true, LoginRequest(null))
    }

    override fun onSelfInfoUpdated(v2TIMUserFullInfo: V2TIMUserFullInfo?) {
        Log.i(CHAT_TAG_IM, "initSDK onSelfInfoUpdated")
        // The result arrives in UserProfileResultCallback, which writes it into UserSession.
        LiveApi.getUserProfile(null, UserProfileResultCallback(UserProfileResult::class.java))
    }


    override fun onUserSigExpired() {
        Log.i(CHAT_TAG_IM, "initSDK onUserSigExpired")
        // Unlike the kicked-offline path, LoginHandler logs the user out if this refetch fails.
        ChatImManager
            .fetchLoginInfo(true, LoginRequest(LoginHandler()))
    }

    class UserProfileResultCallback(responseClass: Class<*>?) :
        ResultCallback<UserProfileResult>(responseClass) {
        override fun onResponse(response: UserProfileResult) {
            val userProfileBean = response.data
            // A response without data leaves the stored profile unchanged.
            if (userProfileBean != null) {
                UserSession.instance.updateUserProfile(userProfileBean)
            }
        }
    }


    class LoginHandler : ChatImManager.LoginResultListener {
        override fun onFailure(code: Int?, info: String?) {
            UserSession.instance.logout(false)
            ToastUtils.showToast(2131820625)
        }

        /**
         * Success needs no extra step here.
         */
        override fun onSuccess(loginInfo: LoginIMInfoBean?) {}
    }

    companion object {
        private const val CHAT_TAG_IM = "LiveChatTagIm"
    }
}
