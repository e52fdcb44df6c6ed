/*
 * Verification-code input with a "get code" button, a captcha request and a 60-second resend
 * countdown. A button tap checks the phone number, taken from codeInput or phoneNum, and posts a
 * captcha request. sendCode picks one of three endpoints by captchaType. objectCallback, which all
 * three share, stores the send time in MMKV and starts the countdown, so a newly created instance
 * can resume a countdown that is still running. Typing in the field clears any warning shown
 * through showWarning.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.ui.CaptchaCallback
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.SimpleTextWatcher
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.GenerateCaptchaResult
import java.util.regex.Pattern

class VerifyCodeEditText : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        initAttributes(context, attrs)
    }

    /**
     * When this is set and its text is non-null, that text is used instead of phoneNum on a button
     * tap.
     */
    var codeInput: NormalEditText? = null
    var phoneNum: String? = null
    /**
     * Read from XML with a default of 0. Type 1 skips phone validation and sends no mobile, type 2
     * uses the forgot-password endpoint, and any other value uses the SMS-login one.
     */
    var captchaType: Int? = null
    fun addTextWatcher(watcher: TextWatcher) {
        // Throws if the layout has no code field, unlike the null-safe lookups used elsewhere.
        findViewById<AppCompatEditText>(R.id.etVerifyCode)!!.addTextChangedListener(watcher)
    }

    fun initAttributes(
        context: Context,
        attrs: AttributeSet
    ) {
        inflate(context, R.layout.ui_verify_code_edit_text, this)
        var a = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeEditText)
        val codeBgDrawable = a.getResourceId(R.styleable.VerifyCodeEditText_codeBgDrawable, 0)
        captchaType = a.getInt(R.styleable.VerifyCodeEditText_captchaType, 0)
        // The button starts disabled unless getCodeEnable is true in XML.
        val codeEnabled = a.getBoolean(R.styleable.VerifyCodeEditText_getCodeEnable, false)
        a.recycle()
        if (codeBgDrawable != 0) {
            findViewById<AppCompatEditText>(R.id.etVerifyCode)?.setBackgroundResource(codeBgDrawable)
        }

        findViewById<TextView>(R.id.tvGetVerifyCode)?.isEnabled = codeEnabled
        findViewById<TextView>(R.id.tvGetVerifyCode)?.setOnClickListener { v -> onGetCodeClick(v) }
        findViewById<AppCompatEditText>(R.id.etVerifyCode)
            ?.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    onCodeTextChanged()
                }
            })
        // resume a countdown that was still running when the view was last shown
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY_PLACEHOLDER")
        val lastSendTime = mmkv.decodeLong(sendTimeKey)
        // Whole seconds left of the 60 s window. For example, a send 15.5 s ago gives 60 - 15 =
        // 45. With no stored time, decodeLong returns 0, so the result is far below zero and
        // nothing resumes.
        val countDown = 60 - (System.currentTimeMillis() - lastSendTime) / 1000
        // Only values from 1 to 59 restart the timer.
        if (countDown > 0 && countDown < 60) {
            startCountdown(countDown.toInt())
        }
    }

    fun hideWarning() {
        findViewById<TextView>(R.id.tvVerifyWarning)?.visibility = View.GONE
        findViewById<AppCompatEditText>(R.id.etVerifyCode)!!.isSelected = false
    }

    fun showWarning(text: String? = null) {
        text?.let { findViewById<TextView>(R.id.tvVerifyWarning)?.text = it }
        findViewById<TextView>(R.id.tvVerifyWarning)?.visibility = View.VISIBLE
        findViewById<AppCompatEditText>(R.id.etVerifyCode)!!.isSelected = true
    }

    val text: String
        get() = findViewById<AppCompatEditText>(R.id.etVerifyCode)!!.text.toString()

    var countdown = 0
    var countdownRunnable: Runnable? = null
    var countdownHandler: Handler? = null
    /**
     * Disables the button and ticks once a second. With times 60, the first tick at 100 ms shows
     * 59, a tick about 59 s later shows 0, and the next tick re-enables the button with the send
     * label.
     */
    fun startCountdown(times: Int) {
        findViewById<TextView>(R.id.tvGetVerifyCode)?.isEnabled = false
        countdown = times
        if (countdownHandler == null) {
            countdownHandler = Handler(Looper.getMainLooper())
        }
        val runnable = object : Runnable {
            override fun run() {
                // Rescheduling comes first, so the final tick's removeCallbacks also cancels the
                // post just made, and the loop stops.
                countdownHandler?.postDelayed(countdownRunnable!!, 1000)
                if (countdown > 0) {
                    countdown--
                    findViewById<TextView>(R.id.tvGetVerifyCode)?.setText(
                        countdown.toString() + resources.getString(
                            R.string.count_down
                        )
                    )
                } else if (countdown == 0) {
                    countdownHandler?.removeCallbacks(countdownRunnable!!)
                    findViewById<TextView>(R.id.tvGetVerifyCode)?.isEnabled = true
                    findViewById<TextView>(R.id.tvGetVerifyCode)?.text =
                        resources.getString(R.string.send_verify_code)
                }
            }
        }
        countdownRunnable = runnable
        // The first tick comes after 100 ms, so the label switches to the count almost at once.
        countdownHandler?.postDelayed(runnable, 100)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (countdownRunnable != null) {
            // Drops every pending post on this view's handler, which ends the countdown. A new
            // instance picks the timer back up from the stored send time.
            countdownHandler?.removeCallbacksAndMessages(null)
        }
    }

    private fun onCodeTextChanged() {
        hideWarning()
    }

    private fun onGetCodeClick(v: View?) {
        hideWarning()
        // codeInput's text wins when it is non-null, otherwise phoneNum is used; if both are null
        // the tap is ignored.
        var phoneNum: String? = codeInput?.text ?: this.phoneNum
        if (phoneNum != null) {
            // captcha type 1 does not need a valid mobile number
            if (captchaType != 1 && (TextUtils.isEmpty(phoneNum) || !Pattern.compile(
                    "^1[3|4|5|6|7|8|9][0-9]\\d{8}\$"
                ).matcher(phoneNum).matches())
            ) {
                // A number that is empty or fails the 11-character pattern starting with 1 flags
                // codeInput, and no request is sent.
                codeInput?.showWarning()
            } else {
                // The number is kept and the button disabled before the request goes out, so
                // further taps cannot start a second captcha request.
                sentPhoneNum = phoneNum
                findViewById<TextView>(R.id.tvGetVerifyCode)?.isEnabled = false
                // The captcha callback gets this view and the checked number, and the request body
                // carries clientType "1".
                LiveApi.postRequestDefault(
                    context,
                    "live-passport/v1.5.9/user/generateCaptcha",
                    LinkedHashMap<String, String>().apply { put("clientType", "1") },
                    CaptchaCallback(this, phoneNum, GenerateCaptchaResult::class.java)
                )
            }
        }
    }

    var sentPhoneNum: String? = null
    /**
     * captcha goes into the body only when it is non-null, and phone is ignored for type 1.
     */
    fun sendCode(phone: String, captcha: String?) {
        when (captchaType) {
            1 -> {
                LiveApi.postRequestDefault(
                    context,
                    "live-passport" + "/v1.5.9/user/sendUpdatePasswordCode",
                    LinkedHashMap<String, String>().apply { captcha?.let { put("captcha", it) } },
                    objectCallback
                )
            }
            2 -> {
                LiveApi.postRequestDefault(
                    context,
                    "live-passport" + "/v1.5.9/user/sendForgotPasswordCode",
                    LinkedHashMap<String, String>().apply {
                        put("mobile", phone)
                        captcha?.let { put("captcha", it) }
                    },
                    objectCallback
                )
            }
            else -> {
                LiveApi.postRequestDefault(
                    context,
                    "live-passport/v1.5.9/user/sendSmsLoginCode",
                    LinkedHashMap<String, String>().apply {
                        put("mobile", phone)
                        captcha?.let { put("captcha", it) }
                    },
                    objectCallback
                )
            }
        }
    }

    private val sendTimeKey = "send_verify_code_key"
    /**
     * Shared by all three send endpoints. On success it stores the current time under sendTimeKey,
     * which initAttributes reads back, and runs a full 60-tick countdown. On error it shows the
     * default toast and re-enables the button so the user can try again.
     */
    val objectCallback: ResultCallback<BaseResult> =
        object : ResultCallback<BaseResult>(BaseResult::class.java) {
            override fun handleData(response: BaseResult) {
                val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY_PLACEHOLDER")
                mmkv.encode(sendTimeKey, System.currentTimeMillis())
                startCountdown(60)
            }

            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                findViewById<TextView>(R.id.tvGetVerifyCode)?.isEnabled = true
            }
        }
}
