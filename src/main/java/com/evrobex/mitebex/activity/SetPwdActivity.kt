/*
 * Lets the user enter a new password twice and submits it to the reset-password-and-login
 * endpoint. initView reads guid and phone from the intent; a guid switches the titles to
 * set-password wording and is later sent as the token. Each edit in either field runs
 * refreshConfirmState to enable the confirm button, and onViewClicked validates, hashes the
 * password into lowercase hex and posts it, with SetPwdResultCallback handling the response. A
 * KeyboardHeightWatcher is attached in onStart and detached in onStop.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.text.util.StringUtils
import app.anchor.detail.BaseActivity
import app.anchor.detail.SetPwdResultCallback
import app.live.util.KeyboardHeightWatcher
import app.live.util.LiveApi
import app.live.util.SimpleTextWatcher
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.LoginResult
import com.evrobex.mitebex.widgets.PwdEditText
import java.security.MessageDigest

/**
 * 设置密码类的activity
 */
class SetPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Token from the intent; when it is null, onViewClicked never sends the request.
     */
    private var guid: String? = null
    /**
     * Must be present whenever guid is, because the submit path asserts it with !!.
     */
    var phone: String? = null
    private var inputWindowHelper: KeyboardHeightWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_set)
    }

    override fun onStart() {
        super.onStart()
        // A new watcher is made on each onStart and paired with detach in onStop; svInputWindow
        // must exist in the layout or the !! throws.
        inputWindowHelper = KeyboardHeightWatcher(this)
        inputWindowHelper?.attach(findViewById(R.id.svInputWindow)!!)
    }

    override fun onStop() {
        super.onStop()
        inputWindowHelper?.detach()
    }

    override fun initView() {
        guid = intent?.getStringExtra("guid_key")
        phone = intent?.getStringExtra("phone_key")
        if(guid != null){
            findViewById<TextView>(R.id.tvLoginByPhone)?.text = getString(R.string.key_set_pwd)
            findViewById<TextView>(R.id.tvLoginSubTitle)?.text = getString(R.string.key_set_pwd_sub_title)
        }
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<PwdEditText?>(R.id.petInputFirst)?.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshConfirmState()
            }
        })
        findViewById<PwdEditText?>(R.id.petInputSecond)?.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshConfirmState()
            }
        })
        findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener(::onViewClicked)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
        }
    }

    private fun refreshConfirmState() {
        val firstInputPwd = findViewById<PwdEditText?>(R.id.petInputFirst)?.text
        val secondInputPwd = findViewById<PwdEditText?>(R.id.petInputSecond)?.text
        // Enables confirm once both fields hold at least 6 characters; the full rules wait for the
        // click.
        if (firstInputPwd != null && secondInputPwd != null) {
            findViewById<TextView?>(R.id.tvConfirm)?.isEnabled =
                (firstInputPwd.length >= 6 && secondInputPwd.length >= 6)
        }
    }


    private fun onViewClicked(view: View) {
        val pwd = findViewById<PwdEditText?>(R.id.petInputFirst)?.text
        val pwd2 = findViewById<PwdEditText?>(R.id.petInputSecond)?.text
        // Accepts 6 to 20 ASCII letters or digits that are neither all digits nor all letters:
        // "abc123" passes, "123456" and "abcdef" fail, and "ab12" fails on length.
        if (pwd.isNullOrEmpty() || !StringUtils.matchesPattern("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", pwd)) {
            findViewById<PwdEditText>(R.id.petInputFirst)?.showWarning()
            return
        }
        // The second field is compared only after the first is valid, and a mismatch flags the
        // second field.
        if (!TextUtils.equals(pwd, pwd2)) {
            findViewById<PwdEditText?>(R.id.petInputSecond)?.showWarning()
            return
        }
        var digestContent: String? = ""
        pwd?.apply {
            try {
                val pk: MessageDigest? = MessageDigest.getInstance("MD5")
                // The password is appended to a fixed prefix before digesting.
                val i = "PASSWORD_SALT_PLACEHOLDER$this".toByteArray()
                val bt = pk?.digest(i)
                if (bt != null) {
                    val strBuf = StringBuilder()
                    for (b in bt) {
                        // Masking with 0xff maps a negative byte into 0..255, and a single hex
                        // digit gets a leading 0 so every byte gives two chars: byte -1 gives
                        // "ff", byte 10 gives "0a".
                        val hexNumber = Integer.toHexString(0xff and b.toInt())
                        if (hexNumber.length < 2) {
                            strBuf.append(0)
                        }
                        strBuf.append(hexNumber)
                    }
                    digestContent = strBuf.toString()
                }
            } catch (err: Exception) {
                err.printStackTrace()
            }
            if (guid != null) {
                val mobile = phone!!
                val callBack = SetPwdResultCallback(this@SetPwdActivity, LoginResult::class.java)
                // Request fields: clientType fixed at "1", the mobile number, the hex digest as
                // password and guid as token.
                val params: HashMap<String, String> = StringUtils.paramsOf(
                    "clientType", "1",
                    "mobile", mobile
                )
                params["password"] = digestContent!!
                if (guid != null) {
                    params["token"] = guid!!
                }
                LiveApi.postRequestDefault(
                    this@SetPwdActivity,
                    StringUtils.concat(
                        "live-passport",
                        "/v1.5.9/user/resetPasswordAndLoginRequest"
                    ), params, callBack
                )
            }
        }
    }
}
