/*
 * Shows a phone-number login screen that switches between SMS-code login and password login, and
 * posts the chosen form to a login endpoint. initView connects every input's text watcher to
 * updateLoginButton, which enables the login button only once the fields for the current mode are
 * long enough. switchLoginType swaps the visible field and labels, then reruns that check. onClick
 * builds the request parameters for the active mode and hands the response to a LoginCallback.
 * finishLogin records the user in UserSession, broadcasts a success event and closes the screen;
 * onActivityResult calls it for pendingUserInfo when a child screen started with loginRequestCode
 * returns RESULT_OK.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.mobstat.StatService
import com.loopeer.shadow.ShadowView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.LoginResult
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.widgets.NormalEditText
import com.evrobex.mitebex.widgets.PwdEditText
import com.evrobex.mitebex.widgets.VerifyCodeEditText
import app.anchor.detail.BaseActivity
import app.anchor.detail.LoginCallback
import app.live.util.LiveApi
import app.live.util.DeviceIdHelper
import app.live.util.KeyboardHeightWatcher
import app.live.util.OnePassLoginHelper
import app.live.util.SimpleTextWatcher
import app.live.util.UserSession
import app.live.core.widget.PhoneNumberWatcher
import java.security.MessageDigest
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 手机号-登陆界面
 */
class LoginActivity : BaseActivity(), View.OnClickListener {
    /*登陆请求码*/
    val loginRequestCode = 1
    /*找回密码请求码*/
    private val findPwdRequestCode = 2
    /*登陆方式*/
    var loginType = LoginType.BY_CODE
    /*点击登陆后，等待finish的目标用户*/
    var pendingUserInfo: UserInfoBean? = null

    /*应对输入法高度变化的工具*/
    private var inputWindowHelper: KeyboardHeightWatcher? = null
    /*view缓存*/
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The mode decides which input is visible, which endpoint onClick posts to and which length
     * rule updateLoginButton applies.
     */
    enum class LoginType {
        BY_CODE,        //验证码登陆
        BY_PWD,         //密码登陆
    }

    companion object {
        /**
         * A null context makes this call do nothing.
         */
        fun start(context: Context?, requestCode: Int?) {
            if (context == null) {
                return
            }

            //当前界面已是登陆页时不再重复打开
            try {
                // A second copy is not opened when the foreground activity is already this screen;
                // if that lookup throws, the trace is printed and the screen is opened anyway.
                if (OnePassLoginHelper.findCurrentActivity() is LoginActivity) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val intent = Intent(context, LoginActivity::class.java)
            // The extra is written only when a request code is given; every reader in this class
            // falls back to -1 when it is absent.
            if (requestCode != null) {
                intent.putExtra("login_request_code", requestCode)
            }
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // Code login is the initial mode, matching the default of loginType, so the code tab
        // starts selected and the forgot-password link starts hidden.
        getCachedView(R.id.tvLoginByVerifySelected)?.apply { setSelected(true) }
        getCachedView(R.id.tVForgetPwd)?.apply { visibility = View.GONE }
        getCachedView(R.id.ivBack)?.apply { setOnClickListener(this@LoginActivity) }
        getCachedView(R.id.tvLoginByVerifySelected)?.apply { setOnClickListener(this@LoginActivity) }
        getCachedView(R.id.tvLoginByPwdSelected)?.apply { setOnClickListener(this@LoginActivity) }
        getCachedView(R.id.tVForgetPwd)?.apply { setOnClickListener(this@LoginActivity) }
        getCachedView(R.id.tvLoginBtn)?.apply { setOnClickListener(this@LoginActivity) }

        //验证码控件绑定手机号输入框
        (getCachedView(R.id.vceVerifyCode) as VerifyCodeEditText?)?.apply {
            // The code widget gets a reference to the phone input, and a PhoneNumberWatcher built
            // on the code widget is added to the phone field, so phone edits reach the code
            // widget.
            val phoneInput = getCachedView(R.id.netPhoneNum) as NormalEditText
            codeInput = phoneInput
            phoneInput.addTextWatcher(PhoneNumberWatcher(this))
        }
        (getCachedView(R.id.netPhoneNum) as NormalEditText?)?.addTextWatcher(object : SimpleTextWatcher() {
            // Each of the three inputs reruns updateLoginButton after every edit, so the button
            // follows whichever mode is active.
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }
        })
        (getCachedView(R.id.vceVerifyCode) as VerifyCodeEditText?)?.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }
        })
        (getCachedView(R.id.setPwd) as PwdEditText).addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }
        })

        //隐私政策和服务协议
        val privacyText = getString(R.string.login_privacy)
        val spannable = SpannableStringBuilder(privacyText)
        val serviceAgreementText = "《服务协议》"
        // Both bracketed titles are located in the localized agreement text, and each span covers
        // exactly its title; for example, a title found at index 10 with length 6 spans 10 to 16.
        val startService = privacyText.indexOf(serviceAgreementText, 0)
        val endService = startService + serviceAgreementText.length

        val privacyText2 = "《隐私协议》"
        val startPrivacy = privacyText.indexOf(privacyText2, 0)
        val endPrivacy = startPrivacy + privacyText2.length

        val color = resources.getColor(R.color.color_A90EF)
        spannable.setSpan(ForegroundColorSpan(color), startService, endService, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(color), startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        /*点击服务协议，跳转网页*/
        val serviceClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The service link passes index 0 to getPolicyUrl and the privacy link passes
                // index 1, each with its own page title.
                WebViewActivity.start(this@LoginActivity, DomainManager.instance.getPolicyUrl(0),getString(R.string.protocol_service))
            }

            override fun updateDrawState(ds: TextPaint) {
                // Removes the default link underline, so the color span is the only link styling.
                ds.isUnderlineText = false
            }
        }

        /*点击隐私协议，跳转网页*/
        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@LoginActivity, DomainManager.instance.getPolicyUrl(1),getString(R.string.login_privacy1))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        // The click spans share the ranges of the color spans; the LinkMovementMethod set on the
        // TextView below is what lets taps reach them.
        spannable.setSpan(serviceClick, startService, endService, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(privacyClick, startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        (getCachedView(R.id.tvAgreement) as TextView).movementMethod = LinkMovementMethod.getInstance()
        (getCachedView(R.id.tvAgreement) as TextView?)?.text = spannable
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results act: a login child completes the login with pendingUserInfo if
        // one is held, and a successful password recovery closes this screen as well.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == loginRequestCode) {
                pendingUserInfo?.let { finishLogin(it) }
            } else if (requestCode == findPwdRequestCode) {
                this.finish()
            }
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.ivBack -> {
                this.finish()
            }
            //点击验证码登陆标签
            R.id.tvLoginByVerifySelected -> {
                switchLoginType(LoginType.BY_CODE)
                /*百度插码统计*/
                StatService.onEvent(this, "VerificationCode", "登录-验证码")
            }
            //点击密码登陆标签
            R.id.tvLoginByPwdSelected -> {
                switchLoginType(LoginType.BY_PWD)
                /*百度插码统计*/
                StatService.onEvent(this, "PassWord", "登录-密码")
            }
            //点击忘记密码
            R.id.tVForgetPwd -> {
                // Passes this screen's own request code on to the recovery screen, or -1 if there
                // is none.
                val requestCode = intent.getIntExtra("login_request_code", -1)
                val intent = Intent(this, FindPwdActivity::class.java)
                intent.putExtra("login_request_code", requestCode)
                startActivityForResult(intent, findPwdRequestCode)
            }
            //点击登陆按钮
            R.id.tvLoginBtn -> if (loginType == LoginType.BY_CODE) {
                // Uses the widget's sentPhoneNum and falls back to the phone field's text only
                // when that is null; the request is skipped if either the phone or the code is
                // null.
                val phone = (getCachedView(R.id.vceVerifyCode) as VerifyCodeEditText?)?.sentPhoneNum
                        ?: (getCachedView(R.id.netPhoneNum) as NormalEditText?)?.text
                val verifyCode = (getCachedView(R.id.vceVerifyCode) as VerifyCodeEditText?)?.text
                if (phone == null || verifyCode == null){
                    return
                }
                val callback = LoginCallback(phone, this@LoginActivity, LoginResult::class.java)
                // The device id is added first, then LiveApi.addCommonParams adds its shared
                // fields before the post.
                val params = hashMapOf<String, Any>("code" to verifyCode, "mobile" to phone)
                params["deviceId"] = DeviceIdHelper.getDeviceId()
                LiveApi.addCommonParams(params)
                LiveApi.postRequestDefault(this, "live-passport/v1.5.9/user/loginForSms", params, callback)
            }
            else {
                val phone = (getCachedView(R.id.netPhoneNum) as NormalEditText?)?.text
                // The phone must be 11 characters: a 1, one character from the bracketed set, then
                // nine digits. For example, 13812345678 passes, while 1381234567 and 23812345678
                // fail and put a warning on the field.
                if (TextUtils.isEmpty(phone) || !Pattern.matches("^1[3|4|5|6|7|8|9][0-9]\\d{8}$", phone)) {
                    (getCachedView(R.id.netPhoneNum) as NormalEditText?)?.showWarning()
                    return
                }

                val password = (getCachedView(R.id.setPwd) as PwdEditText).text
                // Allows 6 to 20 letters and digits, and the two lookaheads reject strings made
                // only of digits or only of letters: abc123 passes, while 123456 and abcdef fail.
                if (TextUtils.isEmpty(password) || !Pattern.matches("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,20}$", password)) {
                  (getCachedView(R.id.setPwd) as PwdEditText).showWarning(getString(R.string.pwd_format_tip))
                    return
                }

                //密码加盐后做MD5，失败时以空串提交
                val pwd = try {
                    val instance = MessageDigest.getInstance("MD5")
                    val digest = instance.digest(("PASSWORD_SALT_PLACEHOLDER" + password).toByteArray())
                    val sb = StringBuilder()
                    for (b in digest) {
                        // Masking with 0xff turns the signed byte into 0..255, so -1 becomes 255
                        // and gives "ff". One-character results are zero-padded, so 10 gives "a"
                        // and then "0a", and the 16-byte digest always yields 32 hex characters.
                        val i = b.toInt() and 0xff
                        var hexString = Integer.toHexString(i)
                        if (hexString.length < 2) {
                            hexString = "0$hexString"
                        }
                        sb.append(hexString)
                    }
                    sb.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                // phone cannot be null here, because TextUtils.isEmpty on a null value made the
                // check above return.
                val callback = LoginCallback(phone!!, this, LoginResult::class.java)
                // This request sends clientType "1" together with the mobile number, the hashed
                // password and the device id.
                val params = hashMapOf("clientType" to "1", "mobile" to phone)
                params["password"] = pwd
                params["deviceId"] = DeviceIdHelper.getDeviceId()
                LiveApi.postRequestDefault(this, "live-passport/v1.5.9/user/loginForPassword", params, callback)
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity_login)
    }

    override fun onStart() {
        super.onStart()
        // A new watcher is created on each start and attached to the shadow view, and onStop
        // detaches it, so attach and detach stay paired across visibility cycles.
        inputWindowHelper = KeyboardHeightWatcher(this@LoginActivity)
        inputWindowHelper?.attach(getCachedView(R.id.svInputWindow) as ShadowView)
    }

    override fun onStop() {
        super.onStop()
        inputWindowHelper?.detach()
    }

    /**
     * 切换登陆方式
     */
    private fun switchLoginType(type: LoginType) {
        // The mode is stored first, so the updateLoginButton call at the end checks the new mode's
        // fields.
        loginType = type
        (getCachedView(R.id.tvLoginByVerifySelected) as TextView?)?.apply { setSelected(type == LoginType.BY_CODE) }
        (getCachedView(R.id.tvLoginByPwdSelected) as TextView?)?.apply { setSelected(type != LoginType.BY_CODE) }

        // The hidden field is made INVISIBLE rather than GONE, so it keeps its layout space and
        // the form does not shift; the shared label tvVerifyCode is retitled for the mode.
        if (type == LoginType.BY_CODE) {
            (getCachedView(R.id.tVForgetPwd) as TextView?)?.apply { visibility = View.GONE }
            (getCachedView(R.id.tvLoginBtn) as TextView?)?.apply { text = getString(R.string.tvLoginVerifySelected) }
            (getCachedView(R.id.tvVerifyCode) as TextView?)?.apply { text = getString(R.string.tvVerifyCode) }
            (getCachedView(R.id.setPwd) as RelativeLayout?)?.apply { visibility = View.INVISIBLE }
            (getCachedView(R.id.vceVerifyCode) as RelativeLayout?)?.apply { visibility = View.VISIBLE }

        } else {
            (getCachedView(R.id.tVForgetPwd) as TextView?)?.apply { visibility = View.VISIBLE }
            (getCachedView(R.id.tvLoginBtn) as TextView?)?.apply { text = getString(R.string.tvLoginPwdSelected) }
            (getCachedView(R.id.tvVerifyCode) as TextView?)?.apply { text = getString(R.string.tvPassword) }
            (getCachedView(R.id.setPwd) as RelativeLayout?)?.apply { visibility = View.VISIBLE }
            (getCachedView(R.id.vceVerifyCode) as RelativeLayout?)?.apply { visibility = View.INVISIBLE }
        }
        updateLoginButton()
    }

    /**
     * 刷新登陆按钮状态
     */
    private fun updateLoginButton() {
        val phone = (getCachedView(R.id.netPhoneNum) as NormalEditText?)?.text
        val code = (getCachedView(R.id.vceVerifyCode) as VerifyCodeEditText?)?.text
        val pwd = (getCachedView(R.id.setPwd) as PwdEditText?)?.text

        // If a needed field's text is null, nothing changes and the button keeps its prior state.
        // Otherwise, for example, phone 13812345678 with code 12345 leaves the button disabled
        // until a sixth character is typed.
        if (loginType == LoginType.BY_CODE) {
            if (phone != null && code != null) {
                (getCachedView(R.id.tvLoginBtn) as TextView?)?.isEnabled = (phone.length >= 11) && (code.length >= 6)
            }
        } else {
            if (phone != null && pwd != null) {
                (getCachedView(R.id.tvLoginBtn) as TextView?)?.isEnabled = (phone.length >= 11) && (pwd.length >= 6)
            }
        }
    }

    /**
     * 登陆完成
     */
    fun finishLogin(t: UserInfoBean) {
        // The session is updated with the request code from the launching intent, or -1 if none,
        // before the success event is posted and the screen finishes.
        UserSession.instance.onLogin(this, t, intent.getIntExtra("login_request_code", -1))
        /*发送登陆成功通知*/
        EventBus.getDefault().post(EventMsg("LOGIN_ACTIVITY_LOGIN_SUCCESS", t))
        finish()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Subscribed on the main thread with an empty body, so EventMsg posts, including the one sent
     * by finishLogin, cause nothing in this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
    }

    /**
     * Lookups that return null are not cached, so a later call tries findViewById again; views
     * that are found are reused for the life of the activity.
     */
    private fun getCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

}
