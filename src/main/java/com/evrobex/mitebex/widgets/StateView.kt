/*
 * Shows a placeholder panel, an icon plus a message, for empty or error states and reports each
 * show or hide to an optional listener. Every constructor inflates the same layout into this view,
 * so all lookups by id search that layout. showWithIcon, showEmpty and showError all go through
 * showContent, and hide reverses it.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.evrobex.mitebex.R

/*
* 状态view
* */
class StateView : LinearLayout {
    /**
     * Gets true from every showContent call and false from every hide call, even when visibility
     * does not actually change.
     */
    var onStateChangedListener: ((Boolean) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.ui_state_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        View.inflate(context, R.layout.ui_state_view, this)
    }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.ui_state_view, this)
    }

    /**
     * A null icon keeps whatever image the logo already has; showContent then uses the empty icon
     * only if there is none.
     */
    fun showWithIcon(text: String = "暂无数据", @DrawableRes icon: Int? = R.drawable.ic_view_empty) {
        icon?.let { findViewById<ImageView>(R.id.ivLogo)?.setImageResource(it) }
        showContent(text)
    }

    fun showContent(text: String?) {
        text?.let { findViewById<TextView>(R.id.tvContent)?.text = it }
        // Makes sure an image is present after a plain showContent call, without replacing an icon
        // set earlier by showWithIcon.
        if (findViewById<ImageView>(R.id.ivLogo)?.drawable == null) {
            findViewById<ImageView>(R.id.ivLogo)?.setImageResource(R.drawable.ic_view_empty)
        }
        visibility = View.VISIBLE
        onStateChangedListener?.invoke(true)
    }

    fun hide() {
        visibility = View.GONE
        onStateChangedListener?.invoke(false)
    }

    fun showEmpty() {
        showContent(context.getString(R.string.no_data))
    }

    fun showError() {
        showContent(context.getString(R.string.server_busy_tips))
    }

    fun setOnRetryClick(listener: OnClickListener) {
        // The tap target is the inner content area, not the whole view.
        findViewById<LinearLayout>(R.id.llEmptyContent)?.setOnClickListener(listener)
    }
}
