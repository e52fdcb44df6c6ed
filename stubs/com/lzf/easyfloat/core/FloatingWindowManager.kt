// Stand-in for EasyFloat 2.x (com.lzf.easyfloat): the floats that are showing, by tag. A float is
// a window over every app (TYPE_APPLICATION_OVERLAY) that its user can drag.
package com.lzf.easyfloat.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import com.lzf.easyfloat.data.FloatConfig

class FloatingWindowHelper(val context: Context, val config: FloatConfig) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val params = WindowManager.LayoutParams()

    @SuppressLint("ClickableViewAccessibility")
    fun createWindow() {
        val view = LayoutInflater.from(context).inflate(config.layoutId, null)
        config.layoutView = view
        // config.showPattern is not read here, so the float stays over every app and screen
        // whatever pattern was set. EasyFloat limits the float to the current activity, the
        // foreground or the background, as the pattern says.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        params.format = PixelFormat.RGBA_8888
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                if (config.hasEditText) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.width = if (config.widthMatch) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = if (config.heightMatch) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.START or Gravity.TOP
        params.x = config.locationX
        params.y = config.locationY
        var lastX = 0f
        var lastY = 0f
        view.setOnTouchListener { v, event ->
            config.callbacks.touchEvent?.invoke(v, event)
            if (config.dragEnable) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> { lastX = event.rawX; lastY = event.rawY }
                    MotionEvent.ACTION_MOVE -> {
                        params.x += (event.rawX - lastX).toInt()
                        params.y += (event.rawY - lastY).toInt()
                        lastX = event.rawX
                        lastY = event.rawY
                        windowManager.updateViewLayout(v, params)
                        config.callbacks.drag?.invoke(v, event)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> config.callbacks.dragEnd?.invoke(v)
                }
            }
            false
        }
        config.invokeView?.invoke(view)
        windowManager.addView(view, params)
        config.floatAnimator?.enterAnim(view)?.start()
        config.callbacks.createResult?.invoke(true, null, view)
        config.callbacks.show?.invoke(view)
    }

    fun remove() {
        config.layoutView?.let { windowManager.removeViewImmediate(it) }
        config.layoutView = null
        config.callbacks.dismiss?.invoke()
    }
}

object FloatingWindowManager {
    val windowMap = mutableMapOf<String, FloatingWindowHelper>()

    fun getHelper(tag: String?): FloatingWindowHelper? = windowMap[tag ?: "default"]

    fun dismiss(tag: String? = null, force: Boolean = false) {
        windowMap.remove(tag ?: "default")?.remove()
    }
}
