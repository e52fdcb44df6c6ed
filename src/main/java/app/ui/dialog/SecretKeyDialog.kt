/*
 * Asks for a key and checks it with one of two requests, chosen by secretMode. When the key field
 * reports completed input, the text is salted, MD5-hashed and sent with recommendId. The callback
 * built for that mode then passes a good reply to the stored VerifyListener and closes the dialog,
 * or writes an error into tvReport, which typing clears. setListener must be called before input
 * completes.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.live.util.LiveApi
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.AnchorDynamicDetailBeanResult
import com.evrobex.mitebex.model.CheckBuyBeanResult
import com.evrobex.mitebex.view.ZEditText
import java.security.MessageDigest

/**
 * The String named context is display text for tvContext, not an Android context. mCxt is the real
 * Context.
 */
class SecretKeyDialog(private val mCxt: Context, private val context: String, private val recommendId: String, private val secretMode: Boolean) : Dialog(mCxt, R.style.myDialog){

    interface VerifyListener {
        fun onSuccess(data: String)
        fun onVerified(data: AnchorDynamicDetailBean)
    }

    private var listener: VerifyListener?=null

    /**
     * Returns the dialog for chaining. The callbacks also set the same listener again before
     * dismissing.
     */
    fun setListener(listener: VerifyListener): SecretKeyDialog{
        this.listener = listener
        return this
    }

    /**
     * Hides the soft keyboard first, since the key field takes focus on creation. When
     * currentFocus is null, a null token is passed.
     */
    override fun dismiss() {
        //关闭软键盘
        val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (imm != null) {
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_secret_key)
        findViewById<TextView>(R.id.tvContext)!!.text = context

        findViewById<ZEditText>(R.id.etKey)!!.isFocusableInTouchMode = true
        findViewById<ZEditText>(R.id.etKey)!!.isFocusable = true
        findViewById<ZEditText>(R.id.etKey)!!.requestFocus()
        findViewById<ZEditText>(R.id.etKey)!!.setOnEditCompleteListener(object : ZEditText.OnEditCompleteListener{
            override fun onEditComplete(text: String) {
                LiveApi.run {
                    val map: MutableMap<String, Any> = mutableMapOf()
                    var md5Result: String? = ""
                    // The key is sent as the lowercase hex MD5 of a salt followed by the input
                    if(secretMode){
                        map["id"] = recommendId
                        try {
                            val md5 = MessageDigest.getInstance("MD5")
                            val result = md5.digest(("<SECRET_KEY_SALT>$text").toByteArray())
                            val sb = StringBuilder()
                            for (b in result) {
                                // Masking with 0xFF turns a signed byte into 0–255, e.g. -1
                                // becomes ff. Values below 16 get a leading 0, e.g. 10 becomes 0a,
                                // so each byte gives two hex digits and the digest gives 32.
                                val str = Integer.toHexString(b.toInt() and 0xFF)
                                if (str.length < 2) {
                                    sb.append(0)
                                }
                                sb.append(str)
                            }
                            md5Result = sb.toString()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // If hashing fails, md5Result stays empty and an empty key is sent.
                        map["secretKey"] = md5Result?:""
                    }
                    else{
                        // Outside secret mode the id goes under recommendId and the hash under
                        // checkKey, made with a different salt.
                        map["recommendId"] = recommendId
                        try {
                            val md5 = MessageDigest.getInstance("MD5")
                            val result = md5.digest(("<CHECK_KEY_SALT>$text").toByteArray())
                            val sb = StringBuilder()
                            for (b in result) {
                                val str = Integer.toHexString(b.toInt() and 0xFF)
                                if (str.length < 2) {
                                    sb.append(0)
                                }
                                sb.append(str)
                            }
                            md5Result = sb.toString()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        map["checkKey"] = md5Result?:""
                    }

                    if (secretMode) {
                        // Each callback receives this dialog so it can close it or write to
                        // tvReport.
                        getUserDiary(mCxt, 2, map, DetailVerifyCallback(listener!!, this@SecretKeyDialog, AnchorDynamicDetailBeanResult::class.java))
                    } else {
                        getRecommendRecord(mCxt, 3, map, CheckBuyCallback(listener!!, this@SecretKeyDialog, CheckBuyBeanResult::class.java))
                    }
                }
            }
        })
        findViewById<ZEditText>(R.id.etKey)!!.setOnEditTextChangeListener(object : ZEditText.OnTextChangeListener{
            override fun onTextChanged(text: String) {
                // Clears any error shown by a callback as soon as the input changes.
                findViewById<TextView>(R.id.tvReport)!!.text = ""
            }
        })
    }


}
