/*
 * Runs a modal dialog that takes the user through setting, changing or checking a chat password in
 * a single ZEditText, driven by an integer step. onCreate wires an edit-complete listener that
 * branches on the current step. Each branch either moves on with setStep or calls LiveApi and
 * moves on or finishes in the callback. Step 0 asks the server whether a password exists and jumps
 * to 3 (verify the old one) or 1 (create a new one); callers can instead preset the step with
 * showAtStep. Passwords stay in plain text between steps and are sent only as salted MD5 hex.
 */
package com.evrobex.mitebex.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.live.util.ChatImManager
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.view.ZEditText
import java.security.MessageDigest

class SetChatPasswordDialog(mCxt: Context):Dialog(mCxt,R.style.fragmentDialog){
    /**
     * Current stage: 0 is undecided, 1-2 create, 3-5 change, 6 verify only. The edit-complete
     * listener reads it, and only setStep and showAtStep change it.
     */
    private var step=0
    /**
     * Entry typed at step 1 or 4, compared with the confirmation typed at step 2 or 5.
     */
    private var firstPassword=""
    /**
     * Old password the server accepted at step 3. Step 4 refuses a new password equal to it, and
     * step 5 sends its hash as the old value.
     */
    private var savedPassword=""

    /**
     * Notified only when the step 6 check succeeds.
     */
    var successListener: OnSuccessListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_chat_password_layout)
        findViewById<ZEditText>(R.id.etKey)?.isFocusableInTouchMode=true
        findViewById<ZEditText>(R.id.etKey)?.isFocusable=true
        findViewById<ZEditText>(R.id.etKey)?.requestFocus()
        findViewById<ZEditText>(R.id.etKey)?.setPassword(true)
        // Applies a step preset by showAtStep. With step 0 no branch of setStep matches, so the
        // views keep their layout defaults until the server check below answers.
        setStep(step)
        findViewById<ZEditText>(R.id.etKey)?.setOnEditCompleteListener(object :ZEditText.OnEditCompleteListener{
            override fun onEditComplete(text: String) {
                when(step){
                    1->{
                        firstPassword=text
                        setStep(2)
                    }
                    2->{
                        // On a mismatch the dialog stays at step 2 and keeps firstPassword, so
                        // only the confirmation has to be retyped.
                        if(firstPassword != text){
                            findViewById<ZEditText>(R.id.etKey)?.clearText()
                            showMessage(R.string.chat_reset_password_same_first)
                        }else{
                            // The old password is null because none was set before; only the new
                            // one is sent, hashed.
                            LiveApi.instance.setChatPassword(context,null,text.MD5(),object : ResultCallback<BaseResult>(BaseResult::class.java){
                                override fun handleData(response: BaseResult) {
                                    ToastUtils.showToast(R.string.chat_reset_password_success)
                                    dismiss()
                                    // Turns the ChatImManager direct-chat flag off once the
                                    // password is saved.
                                    ChatImManager.directChatEnabled=false
                                }

                                override fun showErrorToast(code: Int?, message: String?) {
                                    super.showErrorToast(code, message)
                                    showMessage(R.string.chat_reset_password_failed)
                                }
                            })
                        }
                    }
                    3,6->{
                        // Same salted hash as setChatPassword uses, so the server can compare it
                        // with what it stored.
                        val map = LinkedHashMap<String, String>()
                        map["password"] = text.MD5()
                        // The server answers with the string "true" on a match. Any other data, or
                        // an error callback, is treated as a wrong password and clears the input.
                        LiveApi.instance.postRequestDefault(context,"live-api/v2.0.0/chatsetting/comparePassword",map,object :ResultCallback<StringDataResult>(StringDataResult::class.java){
                            override fun handleData(response: StringDataResult) {
                                if(response.data=="true"){
                                    // Reads the field when the callback runs. From 3 the flow
                                    // moves on to entering a new password; from 6 the dialog
                                    // closes and notifies the listener.
                                    when(step){
                                        3->{
                                            setStep(4)
                                            // Kept in plain text so step 4 can compare against it
                                            // and step 5 can hash it again.
                                            savedPassword=text
                                        }
                                        6->{
                                            dismiss()
                                            successListener?.onSuccess()
                                        }
                                    }
                                }else{
                                    findViewById<ZEditText>(R.id.etKey)?.clearText()
                                    showMessage(R.string.chat_old_password_error)
                                }
                            }
                            override fun showErrorToast(code: Int?, message: String?) {
                                super.showErrorToast(code, message)
                                findViewById<ZEditText>(R.id.etKey)?.clearText()
                                showMessage(R.string.chat_old_password_error)
                            }
                        })
                    }
                    4->{
                        // For example, old "1234" and new "1234" keeps step 4 and shows an error
                        // instead of moving on.
                        if(text == savedPassword){
                            findViewById<ZEditText>(R.id.etKey)?.clearText()
                            showMessage(R.string.chat_reset_password_same)
                        }else{
                            firstPassword=text
                            setStep(5)
                        }
                    }
                    5->{
                        if(firstPassword != text){
                            findViewById<ZEditText>(R.id.etKey)?.clearText()
                            showMessage(R.string.chat_reset_password_same_first)
                        }else{
                            // Old and new values are hashed with the same salt, so the server can
                            // check the old one against its stored hash.
                            LiveApi.instance.setChatPassword(context,savedPassword.MD5(),text.MD5(),object : ResultCallback<BaseResult>(BaseResult::class.java){
                                override fun handleData(response: BaseResult) {
                                    ToastUtils.showToast(R.string.chat_reset_password_success)
                                    dismiss()
                                    ChatImManager.directChatEnabled=false
                                }

                                override fun showErrorToast(code: Int?, message: String?) {
                                    super.showErrorToast(code, message)
                                    showMessage(R.string.chat_reset_password_failed)
                                }
                            })
                        }
                    }
                }
            }
        })
        findViewById<ZEditText>(R.id.etKey)?.setOnEditTextChangeListener(object : ZEditText.OnTextChangeListener{
            override fun onTextChanged(text: String) {
                // Any typing hides an earlier error message and brings the hint back.
                findViewById<TextView>(R.id.tvContext)?.visibility=View.VISIBLE
                findViewById<TextView>(R.id.tvReport)?.visibility=View.GONE
            }
        })
        // Runs only when showAtStep preset no step; the server's answer picks the create flow or
        // the change flow.
        if (step == 0) {
            LiveApi.instance.checkChatPasswordSet(context,object :
                ResultCallback<StringDataResult>(StringDataResult::class.java){
                override fun handleData(response: StringDataResult) {
                    if(response.data=="true"){
                        setStep(3)
                    }else{
                        setStep(1)
                    }
                }
            })
        }
    }

    /**
     * Updates the title and hint for the given step and empties the input. A value outside 1-6,
     * such as 0, changes only the field. The parameter shadows the field, hence this.step.
     */
    fun setStep(step:Int){
        when(step){
            1->{
                findViewById<TextView>(R.id.ivTitle)?.text=context.resources.getString(R.string.chat_set_password)
                showHint(R.string.chat_set_password_hint)
                findViewById<ZEditText>(R.id.etKey)?.clearText()
            }
            2->{//二次输入
                findViewById<TextView>(R.id.ivTitle)?.text=context.resources.getString(R.string.chat_set_password)
                showHint(R.string.chat_password_again_hint)
                findViewById<ZEditText>(R.id.etKey)?.clearText()
            }
            3->{//旧密码输入
                findViewById<TextView>(R.id.ivTitle)?.text=context.resources.getString(R.string.chat_current)
                showHint(R.string.chat_input_old_password_hint)
                findViewById<ZEditText>(R.id.etKey)?.clearText()
            }
            4->{//新密码输入
                findViewById<TextView>(R.id.ivTitle)?.text=context.resources.getString(R.string.chat_reset_password_hint)
                showHint(R.string.chat_set_password_hint)
                findViewById<ZEditText>(R.id.etKey)?.clearText()
            }
            5->{//密码确认
                findViewById<TextView>(R.id.ivTitle)?.text=context.resources.getString(R.string.chat_reset_password_hint)
                showHint(R.string.chat_password_again_hint)
                findViewById<ZEditText>(R.id.etKey)?.clearText()
            }
            6->{
                findViewById<TextView>(R.id.ivTitle)?.text=context.resources.getString(R.string.chat_clear_history)
                showHint(R.string.chat_set_password_hint)
                findViewById<ZEditText>(R.id.etKey)?.clearText()
            }
        }
        // Assigned after the views are updated, so the listener sees the new step only from here
        // on.
        this.step=step
    }

    /**
     * Stores the step before show so that onCreate's setStep(step) starts there instead of asking
     * the server.
     */
    fun showAtStep(step:Int){
        this.step=step
        super.show()
    }

    /**
     * Shows the hint and hides the error view, so at most one of the two lines is visible.
     */
    fun showHint(hint:Int){
        findViewById<TextView>(R.id.tvContext)?.text=context.resources.getString(hint)
        findViewById<TextView>(R.id.tvContext)?.visibility=View.VISIBLE
        findViewById<TextView>(R.id.tvReport)?.visibility=View.GONE
    }

    /**
     * Swaps the hint for an error text. It stays until the user types again or showHint runs.
     */
    private fun showMessage(message: Int){
        findViewById<TextView>(R.id.tvReport)?.text=context.resources.getString(message)
        findViewById<TextView>(R.id.tvContext)?.visibility=View.GONE
        findViewById<TextView>(R.id.tvReport)?.visibility=View.VISIBLE
    }

    //salted MD5 as lowercase hex, empty string on failure
    private fun String.MD5(): String {
        val keyStr = "PASSWORD_SALT_PLACEHOLDER"
        return try {
            val digest = MessageDigest.getInstance("MD5")
            // The salt is prepended before hashing, and Kotlin's toByteArray encodes the text as
            // UTF-8.
            val bytes = digest.digest((keyStr + this).toByteArray())
            val builder = StringBuilder()
            for (b in bytes) {
                // The mask turns the signed byte into 0..255; for example, -1 becomes 255 and
                // prints as "ff".
                val hex = Integer.toHexString(b.toInt() and 0xff)
                // Pads single-digit values, for example 10 gives "a" and is written "0a", so the
                // result is always 32 characters.
                if (hex.length < 2) {
                    builder.append(0)
                }
                builder.append(hex)
            }
            builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Implemented by callers that need to know when the step 6 verification passed.
     */
    interface OnSuccessListener {
        fun onSuccess()
    }
}
