/*
 * Shows a captcha image in a dialog and passes the code the user types to a listener. Tapping the
 * image asks the server for a new captcha with clientType 1 and, when the reply has an image URL,
 * shows that image instead. Tapping confirm reads the input, hands it to the listener if one is
 * set, and dismisses the dialog. The confirm button is enabled once the input reaches five
 * characters.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.SimpleTextWatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.GenerateCaptchaResult

class CaptchaDialog(context: Context,private val imageUrl: String) : AlertDialog(context, 0), View.OnClickListener {

    /**
     * Must be set before confirm is tapped; if it is null, the typed code is dropped and the
     * dialog still closes.
     */
    var listener: CaptchaInputListener? = null

    interface CaptchaInputListener {
        fun onCodeEntered(code: String)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.layout_show_verify_code_dialog)
        window?.setBackgroundDrawableResource(R.drawable.dialog_radius_bg)
        // The assignment replaces all flags already in the attributes object with FLAG_DIM_BEHIND
        // alone, instead of adding it to them.
        window?.attributes?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        findViewById<View>(R.id.sdvVerifyCodePic)?.setOnClickListener(this)
        findViewById<View>(R.id.tvConfirmBtn)?.setOnClickListener(this)
        (findViewById<View>(R.id.etInput) as EditText?)?.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // This check only ever enables the button; shortening the text back below five
                // characters does not disable it again.
                if (editable.toString().length >= 5) {
                    findViewById<View>(R.id.tvConfirmBtn)?.isEnabled = true
                }
            }
        })
        // The first image comes from the constructor URL; later refreshes come from taps handled
        // in onClick.
        findViewById<SimpleDraweeView>(R.id.sdvVerifyCodePic)?.setImageURI(imageUrl);
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sdvVerifyCodePic -> LiveApi.instance.postRequestDefault(
                context,
                "live-passport/v1.5.9/user/generateCaptcha",
                object : LinkedHashMap<String, Any>() {
                    init {
                        put("clientType", "1")
                    }
                }, object : ResultCallback<BaseResult>(GenerateCaptchaResult::class.java) {
                    override fun onSuccess(baseResult: BaseResult) {
                        val codeResult: GenerateCaptchaResult = baseResult as GenerateCaptchaResult
                        // A reply with no data or an empty imageUrl keeps the current image; no
                        // failure handler is overridden here.
                        if (codeResult.data != null && !TextUtils.isEmpty(codeResult.data.imageUrl)) {
                            findViewById<SimpleDraweeView>(R.id.sdvVerifyCodePic)?.setImageURI(
                                codeResult.data.imageUrl
                            );
                        }
                    }
                })

            R.id.tvConfirmBtn -> {
                // The !! throws if the layout lacks etInput. The text is sent as it is, without
                // the five-character check.
                listener?.onCodeEntered((findViewById<EditText>(R.id.etInput)!!.text.toString()));
                dismiss();
            }
        }
    }

}
