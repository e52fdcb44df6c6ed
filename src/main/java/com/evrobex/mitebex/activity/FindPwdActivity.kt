/*
 * Handles the first step of password recovery: the user enters a phone number and a verification
 * code, then taps Next. Next is enabled only once the phone text has at least 11 characters and
 * the code has at least 6. Tapping it posts both values to verifyForgotPasswordCode, with
 * FindPwdSendCodeCallback handling the response. If a result arrives with request code 1 and
 * RESULT_OK, this screen passes RESULT_OK back to its caller and closes. A keyboard height watcher
 * on svInputWindow is attached in onStart and detached in onStop.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import app.anchor.detail.BaseActivity
import app.anchor.detail.FindPwdSendCodeCallback
import app.live.util.LiveApi
import app.live.util.KeyboardHeightWatcher
import app.live.util.SimpleTextWatcher
import app.live.core.widget.PhoneNumberWatcher
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.StringDataResult
import kotlinx.android.synthetic.main.activity_find_pwd.*

/*
*.FindPwdActivity.kt
*note:找回密码页面
 */
class FindPwdActivity : BaseActivity(), View.OnClickListener {
    // onActivityResult only reacts to results carrying this request code.
    val resultRequestCode = 1
    private var inputWindowHelper: KeyboardHeightWatcher? = null

    override fun initView() {
        ivBack?.setOnClickListener(this)
        tvNext?.setOnClickListener(this)
        vceVerifyCode?.let { verifyCodeEdit ->
            verifyCodeEdit.codeInput = netPhoneNum
            netPhoneNum.addTextWatcher(PhoneNumberWatcher(verifyCodeEdit))
        }
        // Both fields rerun the same check after every edit, so the button always reflects the
        // latest text in both fields.
        netPhoneNum?.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateNextButtonState(this@FindPwdActivity)
            }
        })
        vceVerifyCode?.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                updateNextButtonState(this@FindPwdActivity)
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tvNext -> {
                // sentPhoneNum wins whenever it is non-null; the typed number is used only when it
                // is null.
                val phone: String? = vceVerifyCode?.sentPhoneNum ?: netPhoneNum?.text
                val verifyCode = vceVerifyCode?.text
                // Lengths are not rechecked here; this relies on tvNext being disabled until both
                // minimums are met.
                if (phone != null && verifyCode != null) {
                    LiveApi.instance.postRequestDefault(
                        this,
                        "live-passport" + "/v1.5.9/user/verifyForgotPasswordCode",
                        linkedMapOf("mobile" to phone, "code" to verifyCode),
                        FindPwdSendCodeCallback(this, phone, StringDataResult::class.java))
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == resultRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
    }

    override fun onStart() {
        super.onStart()
        // A new watcher is created on every start and detached on every stop, so it is never left
        // attached while the activity is stopped.
        inputWindowHelper = KeyboardHeightWatcher(this).apply {
            this.attach(svInputWindow)
        }
    }

    override fun onStop() {
        super.onStop()
        inputWindowHelper?.detach()
    }

    companion object {
        fun updateNextButtonState(activity: FindPwdActivity) {
            val phoneNum = activity.netPhoneNum?.text
            val verifyCode = activity.vceVerifyCode?.text
            // If either text is null, the button keeps its current state. Otherwise an
            // 11-character phone with a 5-digit code stays disabled, and a 6-digit code enables
            // it.
            if (phoneNum != null && verifyCode != null) {
                activity.tvNext?.isEnabled = phoneNum.length >= 11 && verifyCode.length >= 6
            }
        }
    }
}
