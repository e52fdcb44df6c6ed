/*
 * Makes a nickname range tappable, forwarding taps to the adapter's itemChildClickListener with
 * the position fixed at construction, and draws the range without an underline.
 */
package app.live.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class NicknameClickableSpan(private val adapter: ChatMessageAdapter, private val position: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        adapter.itemChildClickListener?.onItemChildClick(adapter, widget, position)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
