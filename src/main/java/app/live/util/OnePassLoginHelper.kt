/*
 * Drives a phone-number one-tap login through the QuickLogin SDK, falling back to the normal
 * LoginActivity whenever that path cannot finish. prefetchMobileNumber asks the SDK for the
 * device's number and records when it succeeded. startOnePass then either falls back, prefetches
 * again, or builds a UI config and calls onePass. The token it receives is posted to the server
 * through sendLoginRequest. Each helper instance keeps its own failure count, prefetch time,
 * number and loading dialog, so the companion shortcuts, which build a new helper per call, always
 * start from zero.
 */
package app.live.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.tools.ScreenUtils
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.evrobex.mitebex.R
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.app.MiteBexApplication
import com.evrobex.mitebex.dialog.LoadingDialog
import com.evrobex.mitebex.model.LoginResult
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.utils.DomainManager
import java.util.LinkedHashMap
import kotlin.math.min
import org.json.JSONObject

/**
 * Holds the login state for one one-tap attempt chain. Callbacks capture this instance, so retries
 * within a chain share its counters.
 */
class OnePassLoginHelper {

    /**
     * Must be non-null for onActivityResult to complete a login; nothing in this class assigns it.
     */
    var userInfo: UserInfoBean? = null
    /**
     * Number reported by the last successful prefetch; startOnePass builds the avatar cache key
     * from it.
     */
    var mobileNumber: String? = null
    /**
     * Consecutive prefetch failures, capped at 3; at 3, startOnePass skips the SDK and opens the
     * login page. A successful prefetch or resetLogin sets it back to 0.
     */
    var loginFailCount: Int = 0
    /**
     * Wall-clock milliseconds of the last successful prefetch; 0 after a failure, which makes the
     * next startOnePass treat the prefetch as expired.
     */
    var lastPrefetchTime: Long = 0

    /**
     * Created lazily and reused, so repeated prefetches with loading share one dialog.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Opens the regular login screen and then asks the SDK to close its own one-tap page, if one
     * is open, so only the fallback screen remains.
     */
    fun goToLoginPage(context: Context, requestCode: Int?) {
        LoginActivity.start(context, requestCode)
        // May be null if the SDK cannot be obtained; the safe call then just skips closing its
        // page.
        val quickLogin = getQuickLoginInstance()
        quickLogin?.quitActivity()
    }

    /**
     * Any exception from dismiss is printed and swallowed, so callers can call this from callbacks
     * without guarding it.
     */
    private fun dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Exchanges the one-pass token and access code for a login session.
     */
    private fun sendLoginRequest(
        context: Context,
        token: String,
        accessCode: String,
        requestCode: Int?
    ) {
        Log.i("OnePass", "sendLogin")
        val liveApi = LiveApi.instance
        val callback =
            OnePassLoginCallback(this, context, requestCode, LoginResult::class.java)
        // A LinkedHashMap keeps the parameters in insertion order before the shared parameters are
        // added.
        val params: HashMap<String, Any> = LinkedHashMap()
        params["accessToken"] = accessCode
        params["token"] = token
        params["deviceId"] = DeviceIdHelper.getDeviceId()
        params["packageName"] = "com.example.live"
        // Common parameters are merged into the same map before the POST, so they travel with the
        // token fields; OnePassLoginCallback receives this helper and handles the LoginResult
        // response.
        liveApi.addCommonParams(params)
        liveApi.postRequestDefault(
            context,
            "live-passport/v1.5.9/user/loginForOneClick",
            params,
            callback
        )
    }

    /**
     * Prefetch mobile number in background
     */
    fun prefetchMobileNumber(
        context: Context,
        showLoading: Boolean = false,
        useCachedNumber: Boolean? = true,
        requestCode: Int? = -1
    ) {
        Log.i("OnePass", "prefetch")
        // With showLoading, any open dialog is dismissed first so a repeated prefetch shows only
        // one.
        if (showLoading) {
            try {
                if (loadingDialog != null) {
                    loadingDialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(context)
            }
            loadingDialog?.showDelayed(500)
        }
        val quickLogin = getQuickLoginInstance()
        // Without an SDK instance there is nothing to prefetch; a visible request falls back to
        // the login page, while a silent one just returns.
        if (quickLogin == null) {
            dismissLoading()
            if (showLoading) {
                goToLoginPage(context, requestCode)
            }
            return
        }
        // The SDK reports results through this listener; only the two mobile-number callbacks
        // change state, the token callbacks only log and defer to the base class.
        quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {

            override fun onGetMobileNumberError(token: String, errorMessage: String) {
                Log.i(
                    "OnePass",
                    "prefetch onGetMobileNumberError:$errorMessage"
                )
                // Counts up to 3 and stops there, so the fallback check in startOnePass, which
                // uses >= 3, stays reachable.
                if (loginFailCount < 3) {
                    loginFailCount++
                }
                // Clearing the time forces the next startOnePass to prefetch again. Trace with
                // showLoading: count 0, error → 1 → startOnePass → expired → prefetch → error → 2
                // → … → 3 → startOnePass opens the login page.
                lastPrefetchTime = 0
                // After 100 ms on the main thread, a visible request retries through startOnePass
                // before the dialog is closed; a silent prefetch only closes it.
                mainHandler.postDelayed({
                    if (showLoading) {
                        startOnePass(context, useCachedNumber, requestCode)
                    }
                    dismissLoading()
                }, 100)
            }

            override fun onGetMobileNumberSuccess(
                YDToken: String,
                mobileNumber: String
            ) {
                Log.i(
                    "OnePass",
                    "prefetch onGetMobileNumberSuccess. mobileNumber:$mobileNumber"
                )
                // Stores the number and restarts the 110 second window used by startOnePass; the
                // failure count is cleared.
                this@OnePassLoginHelper.mobileNumber = mobileNumber
                loginFailCount = 0
                lastPrefetchTime = System.currentTimeMillis()
                mainHandler.postDelayed({
                    if (showLoading) {
                        startOnePass(context, useCachedNumber, requestCode)
                    }
                    dismissLoading()
                }, 100)
            }

            override fun onGetTokenError(token: String, errorMsg: String) {
                Log.i("OnePass", "prefetch onGetTokenError:$errorMsg")
                super.onGetTokenError(token, errorMsg)
            }

            override fun onGetTokenSuccess(YDToken: String, accesscode: String) {
                Log.i("OnePass", "prefetch onGetTokenSuccess")
                super.onGetTokenSuccess(YDToken, accesscode)
            }

            override fun onExtendMsg(jsonObject: JSONObject): Boolean {
                Log.i("OnePass", "prefetch prefetchMobileNumber onExtendMsg:$jsonObject")
                return super.onExtendMsg(jsonObject)
            }
        })
    }

    /**
     * Start one-pass login activity
     */
    fun startOnePass(
        context: Context,
        useCachedNumber: Boolean? = true,
        requestCode: Int? = -1
    ) {
        Log.i("OnePass", "onePass")
        // Three failed prefetches make this helper stop trying the SDK for the rest of its life,
        // unless resetLogin clears the count.
        if (loginFailCount >= 3) {
            // Too many failures, go to login page directly
            goToLoginPage(context, requestCode)
            return
        }

        // A prefetch is trusted for 110 s (110 * 1000 ms). With lastPrefetchTime 0 the difference
        // is always larger, so a fresh helper first prefetches with loading shown and comes back
        // here from the callback.
        if (System.currentTimeMillis() - lastPrefetchTime > 110 * 1000) {
            // Prefetch expired, re-prefetch
            prefetchMobileNumber(context, true, useCachedNumber, requestCode)
            return
        }

        // true selects a dialog-style page with an optional cached avatar; false or null selects a
        // full-screen page with a title bar.
        if (useCachedNumber == true) {
            // Avatar cached under the masked mobile number
            val cachedAvatarUrl = if (!TextUtils.isEmpty(mobileNumber)) {
                // The key masks the number: for "13812345678" (length 11), replace(3, 8) gives
                // "138*****678". For a length-4 number, min(3,3) and min(3,8) give replace(3, 3),
                // which inserts the stars instead. A failed masking yields "avatar_key_null".
                MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)!!.decodeString(
                    "avatar_key_${
                        if (!TextUtils.isEmpty(
                                mobileNumber
                            )
                        ) {
                            try {
                                StringBuilder(
                                    mobileNumber!!
                                ).replace(
                                    min(
                                        mobileNumber!!.length - 1,
                                        3
                                    ), min(
                                        mobileNumber!!.length - 1,
                                        8
                                    ), "*****"
                                )
                                    .toString()
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                                null
                            }
                        }
                        else null
                    }"
                )
            } else null

            // Every UI setup below only runs when the SDK instance exists; the config must be set
            // before onePass, which is called after both branches.
            val quickLogin = getQuickLoginInstance()
            if (quickLogin != null) {
                // Screen width in dp, used as the dialog width in setDialogMode.
                val screenWidth = ViewUtils.pxToDp(context, ScreenUtils.getScreenWidth(context).toFloat()).toInt()

                // Settings custom View
                val topBar: RelativeLayout =
                    LayoutInflater.from(context).inflate(R.layout.layout_switch_login_type, null) as RelativeLayout
                val topBarLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                topBarLayoutParams.setMargins(
                    0,
                    ViewUtils.dimenToPixelSize(context, R.dimen.dp_u67),
                    0,
                    0
                )
                topBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                topBar.layoutParams = topBarLayoutParams

                // The switch link closes the SDK page and opens the alternate login screen for the
                // same request code.
                val tvMore: TextView? = topBar.findViewById(R.id.btn_switch_other_number)
                tvMore?.setTextColor(context.resources.getColor(R.color.colorMain))
                tvMore?.setOnClickListener {
                    ViewUtils.quitAndOpenLoginAlt(requestCode, it)
                }

                var avatarBar: RelativeLayout? = null
                // The avatar bar is only inflated when a URL was found under the masked key;
                // otherwise the dialog shows only the switch link.
                if (!TextUtils.isEmpty(cachedAvatarUrl)) {
                    avatarBar = LayoutInflater.from(context)
                        .inflate(R.layout.layout_login_avatar, null) as RelativeLayout
                    val avatarBarLayoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    avatarBarLayoutParams.setMargins(
                        0,
                        ViewUtils.dimenToPixelSize(context, R.dimen.dp_u95),
                        0,
                        0
                    )
                    avatarBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    avatarBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    avatarBar.layoutParams = avatarBarLayoutParams

                    val sdv: SimpleDraweeView? = avatarBar.findViewById(R.id.sdv_user_img)
                    sdv?.setImageURI(cachedAvatarUrl)
                }

                // Extra dialog height when a software navigation bar is shown
                val navigationBarHeight = try {
                    val resources = context.resources
                    val identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android")
                    // The system resource config_showNavigationBar gives the default; a missing
                    // resource counts as no navigation bar.
                    var hasNavigationBar = if (identifier > 0) resources.getBoolean(identifier) else false
                    try {
                        // The qemu.hw.mainkeys system property, read by reflection, overrides the
                        // resource: "1" means hardware keys and no bar, "0" forces a bar, any
                        // other value keeps the resource result. Reflection failures are printed
                        // and ignored.
                        val systemProperties = Class.forName("android.os.SystemProperties")
                        val mainKeys = systemProperties.getMethod("get", String::class.java)
                            .invoke(systemProperties, "qemu.hw.mainkeys") as String
                        if ("1" == mainKeys) {
                            hasNavigationBar = false
                        } else if ("0" == mainKeys) {
                            hasNavigationBar = true
                        }
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    if (hasNavigationBar) {
                        val activity = context as? Activity
                        ViewUtils.pxToDp(context, KeyboardHeightWatcher.getNavigationBarHeight(context, activity?.window).toFloat()).toInt()
                    } else {
                        0
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    0
                }

                // Builds the dialog variant. Its height is the wp_u92 dimension plus the
                // navigation bar height in dp, so the sheet grows by the bar's height when one is
                // shown. Logo, number, slogan, button and privacy text are positioned through the
                // listed offsets.
                val builder = UnifyUiConfig.Builder()
                    .setNavigationHeight(1)
                    .setHideNavigation(true)
                    .setLogoIconName("ic_login_pop_logo")
                    .setLogoWidth(ViewUtils.dimenToPx(context, R.dimen.zl_u86))
                    .setLogoHeight(ViewUtils.dimenToPx(context, R.dimen.zl_u86))
                    .setLogoXOffset(0)
                    .setLogoTopYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u30))
                    .setHideLogo(false)
                    .setMaskNumberColor(Color.BLACK)
                    .setMaskNumberSize(ViewUtils.dimenToPx(context, R.dimen.dp_u36))
                    .setMaskNumberXOffset(0)
                    .setMaskNumberTopYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u73))
                    .setMaskNumberBottomYOffset(0)
                    .setSloganSize(ViewUtils.dimenToPx(context, R.dimen.dp_u26))
                    .setSloganColor(context.resources.getColor(R.color.color_999))
                    .setSloganXOffset(0)
                    .setSloganTopYOffset(ViewUtils.dimenToPx(context, R.dimen.hp_u08))
                    .setSloganBottomYOffset(0)
                    .setLoginBtnText("本机号码一键登录")
                    .setLoginBtnTextColor(Color.WHITE)
                    .setLoginBtnBackgroundRes("shape_bg_follow")
                    .setLoginBtnWidth(ViewUtils.dimenToPx(context, R.dimen.dp_u157))
                    .setLoginBtnHeight(ViewUtils.dimenToPx(context, R.dimen.zl_u43))
                    .setLoginBtnTextSize(ViewUtils.dimenToPx(context, R.dimen.dp_u32))
                    .setLoginBtnXOffset(0)
                    .setLoginBtnTopYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u01))
                    .setLoginBtnBottomYOffset(0)
                    .setPrivacyTextStart("登录即同意")
                    .setProtocolText("《服务协议》")
                    .setProtocolLink(DomainManager.instance.getPolicyUrl(0))
                    .setProtocol2Text("《隐私协议》")
                    .setProtocol2Link(DomainManager.instance.getPolicyUrl(1))
                    .setPrivacyTextEnd("并授权" + context.getString(R.string.app_name) + "获得本机号码")
                    .setPrivacyTextColor(context.resources.getColor(R.color.color_999))
                    .setPrivacyProtocolColor(context.resources.getColor(R.color.color_0789e3))
                    .setHidePrivacyCheckBox(true)
                    .setPrivacyXOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u50))
                    .setPrivacyState(true)
                    .setPrivacySize(ViewUtils.dimenToPx(context, R.dimen.wp_u07))
                    .setPrivacyMarginRight(ViewUtils.dimenToPx(context, R.dimen.dp_u50))
                    .setPrivacyBottomYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u15))
                    .setPrivacyTextGravityCenter(true)
                    .setProtocolPageNavBackIcon("ic_left_arrow_back_black")
                    .setProtocolPageNavColor(Color.WHITE)
                    .setProtocolPageNavBackIconHeight(ViewUtils.dimenToPx(context, R.dimen.hp_u04))
                    .setProtocolPageNavBackIconWidth(ViewUtils.dimenToPx(context, R.dimen.hp_u04))
                    .setActivityTranslateAnimation("anim_fade_in", "anim_fade_out")
                    .setBackgroundImageDrawable(context.getDrawable(R.drawable.bg_login))
                    .setDialogMode(true, screenWidth, ViewUtils.dimenToPx(context, R.dimen.wp_u92) + navigationBarHeight, 0, 0, true)
                    .addCustomView(topBar, "other_phone_num", 0, null)
                // The avatar view is added second, after the switch link, and only when it was
                // inflated.
                if (!TextUtils.isEmpty(cachedAvatarUrl) && avatarBar != null) {
                    builder.addCustomView(avatarBar, "user_avatar", 0, null)
                }
                val uiConfig = builder.build(context)
                // Replaces any config set on the shared SDK instance by an earlier call.
                quickLogin.setUnifyUiConfig(uiConfig)
            }
        } else {
            // Full-screen variant, used when the cached avatar is not wanted; it shows the SDK
            // title bar instead of hiding it.
            val quickLogin = getQuickLoginInstance()
            if (quickLogin != null) {
                // Settings custom View
                val topBar: RelativeLayout =
                    LayoutInflater.from(context).inflate(R.layout.layout_switch_login_type, null) as RelativeLayout
                val topBarLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // This margin and the privacy bottom offset below use raw resource ids instead of
                // R references, so they only stay correct while the resource table keeps those
                // ids.
                topBarLayoutParams.setMargins(
                    0,
                    ViewUtils.dimenToPixelSize(context, 2131165576),
                    0,
                    0
                )
                topBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                topBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                topBar.layoutParams = topBarLayoutParams

                val tvMore: TextView? = topBar.findViewById(R.id.btn_switch_other_number)
                // Unlike the dialog variant, this link calls quitAndOpenLogin and keeps the
                // layout's own text colour.
                tvMore?.setOnClickListener {
                    ViewUtils.quitAndOpenLogin(requestCode, it)
                }

                // Logo size depends on the build flavor
                val logoWidth = if ("Official" == "PartnerFlavor") {
                    ViewUtils.dimenToPx(context, R.dimen.zl_u82)
                } else {
                    ViewUtils.dimenToPx(context, R.dimen.dp_u41)
                }
                val logoHeight = if ("Official" == "PartnerFlavor") {
                    ViewUtils.dimenToPx(context, R.dimen.dp_u323)
                } else {
                    ViewUtils.dimenToPx(context, R.dimen.zl_u86)
                }
                // Same button, privacy and protocol settings as the dialog variant, but with a
                // visible navigation bar, a larger masked number and a button offset of dp_u158.
                val uiConfig = UnifyUiConfig.Builder()
                    .setStatusBarColor(Color.WHITE)
                    .setStatusBarDarkColor(true)
                    .setNavigationTitle("一键登录/注册")
                    .setNavigationTitleColor(Color.BLACK)
                    .setNavigationBackgroundColor(Color.WHITE)
                    .setNavigationIcon("ic_left_arrow_back_black")
                    .setNavigationBackIconWidth(ViewUtils.dimenToPx(context, R.dimen.hp_u04))
                    .setNavigationBackIconHeight(ViewUtils.dimenToPx(context, R.dimen.hp_u04))
                    .setHideNavigation(false)
                    .setLogoIconName("ic_login_logo")
                    .setLogoWidth(logoWidth)
                    .setLogoHeight(logoHeight)
                    .setLogoXOffset(0)
                    .setLogoTopYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u63))
                    .setHideLogo(false)
                    .setMaskNumberColor(Color.BLACK)
                    .setMaskNumberSize(ViewUtils.dimenToPx(context, R.dimen.dp_u51))
                    .setMaskNumberXOffset(0)
                    .setMaskNumberTopYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u46))
                    .setMaskNumberBottomYOffset(0)
                    .setSloganSize(ViewUtils.dimenToPx(context, R.dimen.dp_u26))
                    .setSloganColor(context.resources.getColor(R.color.color_999))
                    .setSloganXOffset(0)
                    .setSloganTopYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u55))
                    .setSloganBottomYOffset(0)
                    .setLoginBtnText("本机号码一键登录")
                    .setLoginBtnTextColor(Color.WHITE)
                    .setLoginBtnBackgroundRes("shape_bg_follow")
                    .setLoginBtnWidth(ViewUtils.dimenToPx(context, R.dimen.dp_u157))
                    .setLoginBtnHeight(ViewUtils.dimenToPx(context, R.dimen.zl_u43))
                    .setLoginBtnTextSize(ViewUtils.dimenToPx(context, R.dimen.dp_u32))
                    .setLoginBtnXOffset(0)
                    .setLoginBtnTopYOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u158))
                    .setLoginBtnBottomYOffset(0)
                    .setPrivacyTextStart("登录即同意")
                    .setProtocolText("《服务协议》")
                    .setProtocolLink(DomainManager.instance.getPolicyUrl(0))
                    .setProtocol2Text("《隐私协议》")
                    .setProtocol2Link(DomainManager.instance.getPolicyUrl(1))
                    .setPrivacyTextEnd("并授权" + context.getString(R.string.app_name) + "获得本机号码")
                    .setPrivacyTextColor(context.resources.getColor(R.color.color_999))
                    .setPrivacyProtocolColor(context.resources.getColor(R.color.color_0789e3))
                    .setHidePrivacyCheckBox(true)
                    .setPrivacyXOffset(ViewUtils.dimenToPx(context, R.dimen.dp_u50))
                    .setPrivacyState(true)
                    .setPrivacySize(ViewUtils.dimenToPx(context, R.dimen.wp_u07))
                    .setPrivacyMarginRight(ViewUtils.dimenToPx(context, R.dimen.dp_u50))
                    .setPrivacyBottomYOffset(ViewUtils.dimenToPx(context, 2131165558))
                    .setPrivacyTextGravityCenter(true)
                    .setProtocolPageNavBackIcon("ic_left_arrow_back_black")
                    .setProtocolPageNavColor(Color.WHITE)
                    .setProtocolPageNavBackIconHeight(ViewUtils.dimenToPx(context, R.dimen.hp_u04))
                    .setProtocolPageNavBackIconWidth(ViewUtils.dimenToPx(context, R.dimen.hp_u04))
                    .addCustomView(topBar, "other_phone_num", 0, null)
                    .build(context)
                quickLogin.setUnifyUiConfig(uiConfig)
            }
        }

        // Fetched again because the UI branches may have found no instance; without one there is
        // no one-tap page and the login screen opens instead.
        val quickLogin = getQuickLoginInstance()
        if (quickLogin == null) {
            goToLoginPage(context, requestCode)
            return
        }
        // onePass shows the configured page; the listener turns the user's confirmation into a
        // token pair or an error.
        quickLogin.onePass(object : QuickLoginTokenListener() {

            override fun onGetTokenError(YDToken: String?, errorMsg: String) {
                Log.i("OnePass", "onePass onGetTokenError:$errorMsg")
                // Any token error goes straight to the login page; failures here do not touch
                // loginFailCount.
                mainHandler.post { goToLoginPage(context, requestCode) }
            }

            override fun onGetTokenSuccess(YDToken: String?, accesscode: String?) {
                Log.i("OnePass", "onePass onGetTokenSuccess")
                mainHandler.post {
                    // Both values are needed by the server request; if either is empty the login
                    // page opens instead of sending a half-filled request. The work runs on the
                    // main looper through mainHandler.
                    if (!TextUtils.isEmpty(YDToken) && !TextUtils.isEmpty(accesscode)) {
                        sendLoginRequest(context, YDToken!!, accesscode!!, requestCode)
                    } else {
                        goToLoginPage(context, requestCode)
                    }
                }
            }

            override fun onExtendMsg(jsonObject: JSONObject): Boolean {
                Log.i("OnePass", "onePass onExtendMsg:$jsonObject")
                return super.onExtendMsg(jsonObject)
            }
        })
    }

    /**
     * Instance shortcut that always passes requestCode -1.
     */
    fun startLogin(context: Context, useCachedNumber: Boolean? = true) = startOnePass(context, useCachedNumber)

    /**
     * Meant to be forwarded from the host activity's own onActivityResult.
     */
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only a successful result for request code 1001, with userInfo already set, completes the
        // login; the original request code comes from the "login_request_code" extra, or -1 when
        // absent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (userInfo != null) {
                onLoginSuccess(
                    activity,
                    userInfo, data?.getIntExtra("login_request_code", -1)
                )
            }
        }
    }

    /**
     * After a logout the failure count is cleared and the number is fetched again in the
     * background, so the next one-pass login can start at once.
     */
    fun resetLogin(activity: Activity) {
        loginFailCount = 0
        // showLoading defaults to false, so this prefetch never shows a dialog or opens a login
        // screen on its own.
        prefetchMobileNumber(activity)
    }

    /**
     * Hands the user to UserSession and then caches the avatar for the next one-tap dialog.
     */
    fun onLoginSuccess(context: Context, userInfo: UserInfoBean?, requestCode: Int?) {
        UserSession.instance.onLogin(context, userInfo, requestCode)
        val mobile = userInfo?.phone
        val avatarUrl = userInfo?.user_img
        // The avatar is stored only when both phone and URL are non-empty, under "avatar_key_"
        // plus the phone as received, in the same encrypted store that startOnePass reads.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(avatarUrl)) {
            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)!!
                .encode("avatar_key_$mobile", avatarUrl)
        }
    }

    companion object {
        /**
         * Passed to MMKV for every read and write in this class; values written with one key
         * cannot be read back with another.
         */
        private const val CRYPT_KEY = "YOUR_MMKV_CRYPT_KEY"

        /**
         * Shared by all helpers; posts SDK callbacks onto the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Each call asks the SDK for its instance using the business id stored under
         * "business_id_key"; any exception, including a missing MMKV store, yields null.
         */
        fun getQuickLoginInstance(): QuickLogin? {
            try {
                return QuickLogin.getInstance(
                    MiteBexApplication.getInstance(),
                    MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)!!
                        .getString("business_id_key", "")
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Walks ActivityThread's private activity records by reflection and returns the activity
         * of the first record whose paused flag is false. Any missing field or other reflection
         * error returns null; records with no paused field are skipped.
         */
        fun findCurrentActivity(): Activity? {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
                val activitiesField = activityThreadClass.getDeclaredField("mActivities")
                activitiesField.isAccessible = true
                @Suppress("UNCHECKED_CAST")
                val activities = activitiesField.get(activityThread) as Map<Any, Any?>
                // The first unpaused record in the map's iteration order wins, even if several are
                // unpaused.
                for (activityRecord in activities.values) {
                    val activityRecordClass: Class<*>? = activityRecord?.javaClass
                    val pausedField = activityRecordClass?.getDeclaredField("paused")
                    pausedField?.isAccessible = true
                    if (pausedField?.getBoolean(activityRecord) == false) {
                        val activityField = activityRecordClass!!.getDeclaredField("activity")
                        activityField.isAccessible = true
                        return activityField.get(activityRecord) as Activity
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /** Opens the normal login page, as after a 401 or a tap that needs a login. */
        fun goToLoginPage(context: Context) = OnePassLoginHelper().goToLoginPage(context, null)

        /** One-pass login with a new helper, for callers that keep none. */
        fun startOnePass(context: Context, useCachedNumber: Boolean? = true, requestCode: Int? = -1) =
            OnePassLoginHelper().startOnePass(context, useCachedNumber, requestCode)

        /**
         * Same as the companion startOnePass, so each call also starts from a fresh helper and a
         * forced prefetch.
         */
        fun login(context: Context, useCachedNumber: Boolean? = true, requestCode: Int? = -1) =
            startOnePass(context, useCachedNumber, requestCode)

        /**
         * Prefetch helper for quick use
         */
        fun prefetchInBackground(
            context: Context,
            useCachedNumber: Boolean? = true,
            requestCode: Int? = -1
        ) {
            // A new helper with showLoading true: a loading dialog is shown and, when the prefetch
            // finishes either way, startOnePass continues with the same arguments.
            val helper = OnePassLoginHelper()
            helper.prefetchMobileNumber(context, true, useCachedNumber, requestCode)
        }
    }
}
