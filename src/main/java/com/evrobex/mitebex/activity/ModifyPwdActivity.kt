/*
 * Lets the user set a new password. The confirm button is enabled once both fields hold at least
 * six characters. A click checks the format and that the two entries match, then hashes a fixed
 * prefix plus the password with MD5 into lowercase hex. It posts that hash, together with a guid
 * when the intent has one, and on success finishes with RESULT_OK.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.SimpleTextWatcher
import app.live.util.ToastUtils
import com.evrobex.mitebex.model.BaseResult
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import java.security.MessageDigest
import java.util.regex.Pattern

class ModifyPwdActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492935)
    }

    override fun initView() {
        acetInputNewPwd?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateConfirmEnabled()
            }
        })

        acetInputAgain?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateConfirmEnabled()
            }
        })
        tvConfirm?.setOnClickListener {
            val newPwd = acetInputNewPwd?.text.toString()
            val confirmPwd = acetInputAgain?.text.toString()
            // The rule is 6 to 20 letters or digits, not all digits and not all letters: "abc123"
            // passes, while "123456", "abcdef" and "abc_12" fail.
            if (TextUtils.isEmpty(newPwd) || !Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$").matcher(newPwd).matches()) {
                ToastUtils.showToast(2131821120)
                return@setOnClickListener
            }
            if (newPwd != confirmPwd) {
                ToastUtils.showToast(2131821119)
                return@setOnClickListener
            }
            // If hashing throws, the exception is logged and mdPwd becomes an empty string.
            val mdPwd = try {
                val instance = (MessageDigest.getInstance("MD5"))
                var bytes = ("PASSWORD_SALT_PLACEHOLDER" + newPwd).toByteArray()
                bytes = instance.digest(bytes)
                val sb = StringBuilder()
                for (aByte in bytes) {
                    // Masking with 0xff maps a signed byte to 0 to 255, and the padding keeps two
                    // digits per byte: -1 becomes "ff" and 10 becomes "0a".
                    val temp = Integer.toHexString(aByte.toInt() and 0xff)
                    if (temp.length < 2) {
                        sb.append(0)
                    }
                    sb.append(temp)
                }
                sb.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

            val guid = intent.getStringExtra("guid_key")

            LiveApi.postRequest(this@ModifyPwdActivity,
                "live-passport/v1.5.9/user/updateUserPassword", linkedMapOf(
                    "password" to mdPwd,
                ).also { params ->
                    if (guid != null) {
                        params["guid"] = guid
                    }
                }, null,
                object : ResultCallback<BaseResult>(BaseResult::class.java) {
                    // RESULT_OK tells the activity that started this screen that the change
                    // succeeded.
                    override fun handleData(response: BaseResult) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
        }
    }

    private fun updateConfirmEnabled() {
        // Only length is checked while typing; the full format and match checks run on click.
        tvConfirm?.isEnabled = acetInputNewPwd?.text.toString().length >= 6 && acetInputAgain?.text.toString().length >= 6
    }
}
