/*
 * Holds the logged-in user's profile, caching it in memory and persisting it through MmkvStore. It
 * also drives login and logout side effects across IM, push, analytics and the event bus.
 * getUserInfo and hasUserInfo reload the cache from storage while it is null, and saveUserInfo
 * writes both the cache and storage, masking the phone and storing a hashed nickname key. onLogin
 * saves first and then notifies other services, while logout clears the cache and stored keys
 * before resetting them. fetchUserFlag and updateUserProfile change fields of the cached bean and
 * save it again.
 */
package app.live.util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.baidu.mobstat.StatService
import com.tencent.android.tpush.XGPushManager
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.evrobex.mitebex.app.MiteBexApplication
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.LogoutEvent
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.model.UserProfileBean
import java.security.MessageDigest
import org.greenrobot.eventbus.EventBus

class UserSession {
    private val userInfoKey: String = "user_info_key"
    private var userInfo: UserInfoBean? = null
    /**
     * Gives an empty string, never null, when no user is stored.
     */
    val token: String
        get() = getUserInfo()?.token ?: ""

    fun getUserInfo(): UserInfoBean? {
        // A missing stored user leaves the field null, so each later call reads storage again.
        if (null == userInfo) {
            userInfo = MmkvStore.currentUserStore().decodeParcelable(userInfoKey, UserInfoBean::class.java)
        }
        return userInfo
    }

    fun hasUserInfo(): Boolean {
        if (null == userInfo) {
            userInfo = MmkvStore.currentUserStore().decodeParcelable(userInfoKey, UserInfoBean::class.java)
        }
        return null != userInfo
    }

    fun onLogin(
        context: Context,
        bean: UserInfoBean?,
        flag: Int?,
    ) {
        saveUserInfo(bean)
        ChatImManager.also {
            Log.i("LiveChatTagIm", "onLogin")
            val imStatus = V2TIMManager.getInstance().loginStatus
            // If IM is not in the logged-out state, withLoginInfo is called with a relogin
            // callback.
            if (imStatus != V2TIMManager.V2TIM_STATUS_LOGOUT) {
                it.withLoginInfo(ImLogoutCallback.ImReloginCallback())
                // 清空屏蔽消息
                ChatImManager.banMap = null
            }
        }
        // A null bean is still saved, which clears the cached user, but none of the sign-in
        // notifications are sent.
        if (bean != null) {
            MobclickAgent.onProfileSignIn(bean.uid)
            StatService.setUserId(context, bean.uid)
            EventBus.getDefault().post(
                LoginEvent(bean, flag),
            )
            XGPushManager.bindAccount(context, bean.uid)
            MatchScoreManager.instance.reset()
            // An isRegister value of 1 records a registration event, and any other value records a
            // login event.
            if (bean.isRegister == 1) {
                StatService.onEvent(context, "RegisterSuccessful", "注册-成功")
            } else {
                StatService.onEvent(context, "LoginSuccessful", "登录-成功")
            }
        }
    }

    /**
     * 退出登录
     */
    fun logout(logoutIm: Boolean = true) {
        // The uid is read before the cache is cleared so the push account can be unbound.
        getUserInfo()?.run {
            XGPushManager.delAccount(MiteBexApplication.getInstance(), uid)
        }
        userInfo = null
        // The user entry is removed from both the per-user store and the default store, along with
        // the current_user_key written by saveUserInfo.
        MmkvStore.currentUserStore().remove(userInfoKey)
        MMKV.defaultMMKV(
            MMKV.SINGLE_PROCESS_MODE,
            "YOUR_MMKV_CRYPT_KEY",
        ).remove(userInfoKey)
        MMKV.defaultMMKV(
            MMKV.SINGLE_PROCESS_MODE,
            "YOUR_MMKV_CRYPT_KEY",
        ).remove("current_user_key")
        // With logoutIm false, the IM session and ban map are left as they are.
        if (logoutIm) {
            ChatImManager.also {
                Log.i("LiveChatTagIm", "onLogout")
                val imStatus = V2TIMManager.getInstance().loginStatus
                if (imStatus != V2TIMManager.V2TIM_STATUS_LOGOUT) {
                    V2TIMManager.getInstance().logout(ImLogoutCallback())
                    // 清空屏蔽消息
                    ChatImManager.banMap = null
                }
            }
        }
        val loginHelper = OnePassLoginHelper()
        OnePassLoginHelper.findCurrentActivity()?.let {
            loginHelper.resetLogin(it)
        }
        EventBus.getDefault().post(LogoutEvent(0))
        MatchScoreManager.instance.reset()
    }

    fun fetchUserFlag(
        context: Context,
        callback: (userFlag: String?) -> Unit,
    ) {
        if (!hasUserInfo()) {
            callback.invoke(null)
            return
        }
        val oldFlag = getUserInfo()?.userFlag
        // A non-empty cached flag is returned without a request, while a null or empty flag
        // triggers the fetch.
        if (!TextUtils.isEmpty(oldFlag)) {
            callback.invoke(oldFlag)
            return
        }
        LiveApi.instance.postRequestDefault(
            context,
            "live-api/v1.5.9/sweepstakesInfo/userFlag",
            null,
            object : ResultCallback<BaseResult>(StringDataResult::class.java) {
                override fun showErrorToast(
                    code: Int?,
                    msg: String?,
                ) {
                    super.showErrorToast(code, msg)
                    callback.invoke(null)
                }

                override fun handleData(baseResult: BaseResult) {
                    baseResult as StringDataResult
                    val data = baseResult.data
                    // The fetched flag is stored on the cached user and saved. The callback gets
                    // the flag even when no cached user exists.
                    getUserInfo()?.run { userFlag = data }
                    saveUserInfo(userInfo)
                    callback.invoke(data)
                }
            },
        )
    }

    fun saveUserInfo(info: UserInfoBean?) {
        userInfo = info
        info?.run {
            var phone = info.phone
            if (TextUtils.isEmpty(phone)) {
                phone = null
            } else {
                try {
                    // 手机号中间几位打码
                    val beginIndex = minOf(phone!!.length - 1, 3)
                    // Characters from index 3 up to index 8 become five stars, so 01234567890
                    // turns into 012*****890, and saving that again changes nothing. For the
                    // four-character value 0123 both indexes are 3, so the stars are inserted to
                    // give 012*****3.
                    val endIndex = minOf(phone.length - 1, 8)
                    val sb = StringBuilder(phone)
                    sb.replace(beginIndex, endIndex, "*****")
                    phone = sb.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An empty phone and a failed masking both store null.
                    phone = null
                }
            }
            info.phone = phone
            val configEditor =
                MMKV.defaultMMKV(
                    MMKV.SINGLE_PROCESS_MODE,
                    "YOUR_MMKV_CRYPT_KEY",
                )
            // current_user_key gets the MD5 of a fixed salt plus the nickname as 32 lowercase hex
            // digits, or an empty string if hashing fails.
            var bizKey = info.nickname
            try {
                val dis = MessageDigest.getInstance("MD5")
                val digest = dis.digest(("YOUR_USER_KEY_SALT" + bizKey).toByteArray())
                bizKey = with(StringBuilder()) {
                    for (b in digest) {
                        val hex = Integer.toHexString(b.toInt() and 0xFF)
                        // Bytes below 0x10 give a single hex digit and get a leading zero, so 0x0a
                        // becomes 0a.
                        if (hex.length < 2) {
                            append(0)
                        }
                        append(hex)
                    }
                    (this@with).toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                bizKey = ""
            }
            configEditor.encode("current_user_key", bizKey)
            // Storage is written only for a non-null info. saveUserInfo(null) clears just the
            // cached field, so the next getUserInfo reloads the stored user.
            MmkvStore.currentUserStore().encode(userInfoKey, info)
        }
    }

    fun updateUserProfile(bean: UserProfileBean) {
        // With no stored user no field changes. A null level becomes 1, and the new mobile number
        // is masked when saved.
        val uib = getUserInfo()
        uib?.gender = bean.gender
        uib?.isAdmin = bean.isAdmin
        uib?.level = bean.level ?: 1
        uib?.phone = bean.mobile
        uib?.nickname = bean.nickname
        uib?.signature = bean.signature
        uib?.status = bean.status
        uib?.user_img = bean.user_img
        saveUserInfo(userInfo)
    }

    companion object {
        /**
         * Created once on first access under a lock, so all callers share this instance and its
         * cached user.
         */
        val instance: UserSession by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UserSession()
        }
    }
}
