/*
 * Popup base class: inflates the given layout as its content, and closes on a tap outside or on
 * the Back key, so subclasses only supply the layout.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

open class InflatedPopupWindow(val context: Context, @param:LayoutRes val layoutRes: Int) :
    PopupWindow() {

    init {
        contentView = View.inflate(context, layoutRes, null)
        isFocusable = true // 设置PopupWindow可获得焦点
        // The key listener below only gets events while the content view holds focus, so it must
        // be focusable in both touch and non-touch mode.
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0)) // 设置透明背景
        isTouchable = true

        // 设置点击返回按钮隐藏PopupWindow
        contentView.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                return@setOnKeyListener true
            }
            false
        }
    }
}
