/*
 * Screen for changing the user's nickname. On save the text passes checks in order: empty,
 * forbidden symbols, unchanged from the session nickname, then a weighted minimum length. When all
 * pass, it is sent through LiveApi.updateUserInfo with NicknameSaveCallback. initView prefills the
 * field from UserSession and sets LengthInputFilter(16) as its only filter.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.anchor.detail.BaseActivity
import app.live.util.LengthInputFilter
import app.live.util.LiveApi
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import java.lang.Character.UnicodeBlock
import java.util.regex.Pattern

/**
 * 修改昵称
 */
class EditNicknameActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSave -> {
                val oldNickname = UserSession.instance.getUserInfo()?.nickname /**原来的昵称*/
                val nickname = findViewById<AppCompatEditText>(R.id.acetNickName)?.text.toString() /**新的昵称*/
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(R.string.nickname_cant_be_empty)
                    return
                }
                // Set when find locates any single character from the ASCII and full-width
                // punctuation class below, anywhere in the text, e.g. "ab#c".
                var containsEmoji = false
                try {

                    val pattern = Pattern.compile(
                        "[`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]"
                    )

                    val matcher = pattern.matcher(nickname)

                    containsEmoji = matcher.find()

                } catch (e:Exception){

                    e.printStackTrace()

                }
                // The symbol check runs before the unchanged check, so an unchanged nickname
                // containing a symbol gets the symbol message.
                if (containsEmoji) {
                    ToastUtils.showToast(R.string.nickname_cant_contains_ts_symbol)
                    return
                }
                if (oldNickname == nickname) {
                    ToastUtils.showToast(R.string.nickname_not_changed)
                    return
                }
                // Weighted length: each UTF-16 char in the listed CJK, punctuation or full-width
                // blocks counts 2, and any other counts 1. "张三" gives 4 and passes, while "abc"
                // gives 3 and is rejected. An emoji stored as a surrogate pair adds 1 per half, 2
                // in all.
                var length = 0
                for (char in nickname.toCharArray()) {
                    length += if (UnicodeBlock.of(char) == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                        || UnicodeBlock.of(char) == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                        || UnicodeBlock.of(char) == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                        || UnicodeBlock.of(char) == UnicodeBlock.GENERAL_PUNCTUATION
                        || UnicodeBlock.of(char) == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                        || UnicodeBlock.of(char) == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                        2
                    } else {
                        1
                    }
                }
                if (length < 4) {
                    ToastUtils.showToast(R.string.nickname_min_length_hint)
                    return
                }
                LiveApi.updateUserInfo(this, nickname = nickname,
                    callback = NicknameSaveCallback(nickname, this, BaseResult::class.java))
            }
            // Only clears the field; nothing is saved.
            R.id.ivDeleteInput -> {
                findViewById<AppCompatEditText>(R.id.acetNickName)?.setText("")
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvSave)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivDeleteInput)?.setOnClickListener(this)
        // Prefilled from the cached session user; null user info leaves the field empty.
        findViewById<AppCompatEditText>(R.id.acetNickName)?.setText(UserSession.instance.getUserInfo()?.nickname)
        findViewById<AppCompatEditText>(R.id.acetNickName)?.apply {
            // Replaces any existing filters, leaving LengthInputFilter(16) as the only one.
            filters = arrayOf(LengthInputFilter(16))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_nickname)
    }
}
