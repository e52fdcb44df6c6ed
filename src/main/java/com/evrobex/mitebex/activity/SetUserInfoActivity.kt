/*
 * Collects a nickname and a password, validates both, and submits them with the user info passed
 * in the intent to the update-password-and-nickname endpoint. Each edit in either field runs
 * refreshConfirmState to enable the confirm button. onViewClicked then checks the nickname for
 * listed special characters and a weighted length, checks the password pattern, and hashes the
 * password to lowercase hex. It posts the result through LiveApi.sendPostRequest, with
 * UpdateNicknameCallback handling the reply. A KeyboardHeightWatcher is attached in onStart and
 * detached in onStop.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.text.util.StringUtils
import app.anchor.detail.BaseActivity
import app.anchor.detail.UpdateNicknameCallback
import app.live.util.KeyboardHeightWatcher
import app.live.util.LengthInputFilter
import app.live.util.LiveApi
import app.live.util.SimpleTextWatcher
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.widgets.NormalEditText
import com.evrobex.mitebex.widgets.PwdEditText
import java.security.MessageDigest
import java.util.regex.Pattern

/**
 * 设置用户昵称码的activity
 */
class SetUserInfoActivity : BaseActivity(), View.OnClickListener {

    private var inputWindowHelper: KeyboardHeightWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_set)
    }

    override fun onStart() {
        super.onStart()
        // A fresh watcher on each onStart, detached in onStop; the layout must contain
        // svInputWindow or the !! throws.
        inputWindowHelper = KeyboardHeightWatcher(this)
        inputWindowHelper?.attach(findViewById(R.id.svInputWindow)!!)
    }

    override fun onStop() {
        super.onStop()
        inputWindowHelper?.detach()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<NormalEditText?>(R.id.petInputFirst1)?.addTextWatcher(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                refreshConfirmState()
            }
        })
        // Nickname input is limited through LengthInputFilter with a limit of 16.
        findViewById<NormalEditText?>(R.id.petInputFirst1)?.setFilters(arrayOf<InputFilter>(LengthInputFilter(16)))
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
        val firstInputUserNickName = findViewById<NormalEditText?>(R.id.petInputFirst1)?.text
        val secondInputPwd = findViewById<PwdEditText?>(R.id.petInputSecond)?.text
        if (firstInputUserNickName != null && secondInputPwd != null) {
            // Enabled once the nickname is non-empty and the password has at least 6 characters;
            // the full rules run on click.
            findViewById<TextView?>(R.id.tvConfirm)?.isEnabled = (firstInputUserNickName.isNotEmpty() && secondInputPwd.length >= 6)
        }
    }

    private fun onViewClicked(view: View) {
        val userNickName = findViewById<NormalEditText?>(R.id.petInputFirst1)?.text?.toString();
        val pwd1 = findViewById<PwdEditText?>(R.id.petInputSecond)?.text
        if (userNickName.isNullOrEmpty()) {
            findViewById<NormalEditText>(R.id.petInputFirst1)?.showWarning(getString(R.string.key_input_nick_name))
            return
        } else {
            try {
                val tem = userNickName!!
                // Any one listed character, ASCII or full-width, anywhere in the nickname rejects
                // it with a toast; characters outside the list, such as letters, digits and
                // underscore, pass this check.
                val p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]")
                val m = p.matcher(tem)
                if (m.find()) {
                    ToastUtils.showToast(R.string.key_not_supper_char)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Weighted length: characters in the CJK and full-width punctuation blocks count 2 and
            // all others count 1, and the total must reach 4, so "abc" scores 3 and is rejected
            // while "小明" or "ab小" score 4 and pass.
            var mLength = 0
            for (c in userNickName.toCharArray()) {
                val ub = Character.UnicodeBlock.of(c)
                if (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
                    || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                ) { // 中文字符
                    mLength += 2
                } else { //英文字符
                    mLength += 1
                }
            }
            if (mLength < 4) {
                findViewById<NormalEditText>(R.id.petInputFirst1)?.showWarning(getString(R.string.key_nick_name_short))
                return
            }
        }
        if (pwd1.isNullOrEmpty()) {
            findViewById<PwdEditText?>(R.id.petInputSecond)?.showWarning(getString(R.string.key_input_pwd1))
        }
        // Same rule as the set-password screen: 6 to 20 ASCII letters or digits, neither all
        // digits nor all letters, so "abc123" passes and "123456" fails.
        if (pwd1.isNullOrEmpty() || !StringUtils.matchesPattern("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", pwd1)) {
            findViewById<PwdEditText?>(R.id.petInputSecond)?.showWarning(getString(R.string.key_must_check_number_and_character))
            return
        }
        var digestContent: String? = ""
        pwd1?.apply {
            try {
                val pk: MessageDigest? = MessageDigest.getInstance("MD5")
                // The password is appended to a fixed prefix before digesting.
                val i = "PASSWORD_SALT_PLACEHOLDER$this".toByteArray()
                val bt = pk?.digest(i)
                if (bt != null) {
                    val strBuf = StringBuilder()
                    for (b in bt) {
                        // Each byte becomes two lowercase hex chars: masking maps byte -1 to 255,
                        // which gives "ff", and a value of 10 gives "a", which is padded to "0a".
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
            val userInfoParms: UserInfoBean =
                intent.getParcelableExtra("temp_user_info_bean") ?: return@apply
            // The callback is given the entered nickname along with the response type.
            val callBack = UpdateNicknameCallback(this@SetUserInfoActivity, userNickName, BaseResult::class.java)
            val params: HashMap<String, String> = StringUtils.paramsOf(
                "nickName", userNickName,
                "password", digestContent!!
            )
            // The bean is sent as the request object, with the nickname and digest as params, on
            // the API domain.
            LiveApi.sendPostRequest(
                this@SetUserInfoActivity,
                StringUtils.concat(
                    "live-passport",
                    "/v1.5.9/user/updateUserPasswordAndNickName"
                ), userInfoParms, null, params, null, callBack, LiveApi.ApiDomain.API
            )
        }
    }
}
