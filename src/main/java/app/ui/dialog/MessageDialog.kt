/*
 * Shows a message rendered from HTML with two actions. The left view runs the optional confirm
 * listener and then dismisses the dialog, while the right view only dismisses. The layout is given
 * by getLayoutId.
 */
package app.ui.dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.evrobex.mitebex.R

class MessageDialog(context: Context, val message: String) :
        BaseDialog(context) {


    private var confirmListener: View.OnClickListener? = null


    /**
     * The listener runs before dismiss. With no listener set, the dialog just closes.
     */
    private fun onConfirmClick(v: View) {
        confirmListener?.onClick(v)
        dismiss()
    }


    private fun onCancelClick(v: View) {
        dismiss()
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setConfirmListener(confirmListener: View.OnClickListener): MessageDialog {
        this.confirmListener = confirmListener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 24 and later use the flags overload. Older versions fall back to the deprecated
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.tvContext)!!.text = Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.tvContext)!!.text = Html.fromHtml(message)
        }
        findViewById<View>(R.id.tvLeft)!!.setOnClickListener { onConfirmClick(it) }
        findViewById<View>(R.id.tvRight)!!.setOnClickListener { onCancelClick(it) }
    }

    override fun getLayoutId(): Int {
        return 2131493278
    }


}
