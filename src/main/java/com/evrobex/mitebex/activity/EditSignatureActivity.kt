/*
 * Edits the user's signature. initView fills the field from the session's stored user info and
 * keeps a length counter in sync as the text changes. On save, onClick compares the field with the
 * stored signature and sends it through LiveApi.updateUserInfo only when it differs.
 * SaveSignatureCallback then updates the session and closes the screen.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.SimpleTextWatcher
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.UserInfoBean

class EditSignatureActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        findViewById<TextView>(R.id.tvSave)?.setOnClickListener(this)
        val userInfo: UserInfoBean? = UserSession.instance.getUserInfo()
        val userSignature= userInfo?.signature
        findViewById<AppCompatEditText>(R.id.acetSignature)?.setText(userSignature)
        // A stored null signature shows 0/100, and "hello" shows 5/100.
        findViewById<TextView>(R.id.tvTextNum)?.text ="${userSignature?.length ?: 0}/100"
        findViewById<AppCompatEditText>(R.id.acetSignature)?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Recomputed after every edit, so typing a twelfth character shows 12/100.
                findViewById<TextView>(R.id.tvTextNum)?.text ="${s?.length}/100"
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvSave -> {
                val userInfo: UserInfoBean? = UserSession.instance.getUserInfo()
                val userSignature=userInfo?.signature
                val signature = findViewById<AppCompatEditText>(R.id.acetSignature)?.text.toString()
                // A null stored signature never equals the field's string, so in that case even an
                // empty field is sent.
                if (userSignature==signature){
                    ToastUtils.showToast(2131821635)
                    return
                }
                LiveApi.updateUserInfo(this, signature = signature,
                    callback = SaveSignatureCallback(signature,this, BaseResult::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492916)
    }
}
