/*
 * Runs the first step of a password change. It shows the user's bound phone with the middle digits
 * masked, passes the phone to the verify-code field, and enables Next once six or more characters
 * are typed. Next posts the code to the server, and the successful response's data string is
 * passed as "guid_key" to ModifyPwdActivity, which is started for a result. When that screen
 * returns RESULT_OK this one finishes too, so both screens close together.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.SimpleTextWatcher
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.widgets.VerifyCodeEditText

class RetrieveActivity : BaseActivity(){

    /**
     * Request code that ties onActivityResult back to the ModifyPwdActivity launch.
     */
    private val modifyPwdRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_retrieve)
    }

    override fun initView() {
        val userInfo = UserSession.instance.getUserInfo()
        val phone = userInfo?.phone
        phone?.let {subPhone ->
            val phoneView = findViewById<TextView>(R.id.tvBindPhoneNum)
            phoneView?.let {
                // Mask the middle digits of the phone number
                var omittedPhone: String? = null
                if (!TextUtils.isEmpty(subPhone)) {
                    try {
                        // For an 11-digit number such as 13812345678, start = 3 and end = 8, so
                        // characters 3 to 7 become stars, giving 138*****678. A 3-character input
                        // gives start = end = 2, so the stars are inserted rather than replacing
                        // anything.
                        val start = Math.min(subPhone.length - 1, 3)
                        val end = Math.min(subPhone.length - 1, 8)
                        omittedPhone = StringBuilder(subPhone).replace(start, end, "*****").toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // If the phone was empty or masking threw, only the label and the full-width colon
                // are shown.
                it.text = getString(R.string.bind_phone) + "：" + (omittedPhone ?: "")
            }
        }
        findViewById<VerifyCodeEditText>(R.id.vceVerifyCode)?.phoneNum = phone
        findViewById<VerifyCodeEditText>(R.id.vceVerifyCode)?.addTextWatcher(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tvNext)?.let {
                    // A null Editable gives the string "null" of length 4, which keeps Next
                    // disabled.
                    it.isEnabled = s.toString().length >= 6
                }
            }
        })
        findViewById<TextView>(R.id.tvNext)?.setOnClickListener(this::onNextClick)
    }

    private fun onNextClick(v : View){
        val verifyCode = findViewById<VerifyCodeEditText>(R.id.vceVerifyCode)?.text ?: ""
        val callback = object : ResultCallback<StringDataResult>(StringDataResult::class.java){
            override fun handleData(data: StringDataResult) {
                val intent = Intent(this@RetrieveActivity, ModifyPwdActivity::class.java)
                intent.putExtra("guid_key" , data.data)
                startActivityForResult(intent , modifyPwdRequestCode)
            }
        }
        val params = LinkedHashMap<String , String>()
        params["code"] = verifyCode
        LiveApi.instance.postRequestDefault(
                this,
                "live-passport" + "/v1.5.9/user/verifyUpdatePasswordCode",
                params, callback
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as RESULT_CANCELED after the back button, keeps the user here to
        // retry.
        if (requestCode == modifyPwdRequestCode && resultCode == RESULT_OK){
            finish()
        }
    }
}
