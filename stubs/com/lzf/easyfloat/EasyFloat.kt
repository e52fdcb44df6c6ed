// Stand-in for EasyFloat 2.x (com.lzf.easyfloat): a floating view that the app shows over every
// screen, that its user can drag, and that the app dismisses by tag. Showing needs the
// draw-over-other-apps permission; without it the float is not created (createResult false).
package com.lzf.easyfloat

import android.content.Context
import com.lzf.easyfloat.core.FloatingWindowHelper
import com.lzf.easyfloat.core.FloatingWindowManager
import com.lzf.easyfloat.data.FloatConfig
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnFloatAnimator
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.lzf.easyfloat.permission.PermissionUtils

class EasyFloat {
    companion object {
        @JvmStatic
        fun with(activity: Context) = Builder(activity)
    }

    class Builder(private val activity: Context) {
        private val config = FloatConfig()

        fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply { config.layoutId = layoutId; config.invokeView = invokeView }
        fun setShowPattern(showPattern: ShowPattern) = apply { config.showPattern = showPattern }
        fun setTag(floatTag: String?) = apply { config.floatTag = floatTag }
        fun setDragEnable(dragEnable: Boolean) = apply { config.dragEnable = dragEnable }
        fun hasEditText(hasEditText: Boolean) = apply { config.hasEditText = hasEditText }
        fun setLocation(x: Int, y: Int) = apply { config.locationX = x; config.locationY = y }
        /**
         * The gravity is stored, but nothing in these stubs reads it. EasyFloat uses it to choose
         * the side of the float that stays in place when its layout changes size.
         */
        fun setLayoutChangedGravity(gravity: Int) = apply { config.layoutChangedGravity = gravity }
        fun setMatchParent(widthMatch: Boolean = false, heightMatch: Boolean = false) = apply { config.widthMatch = widthMatch; config.heightMatch = heightMatch }
        fun setAnimator(floatAnimator: OnFloatAnimator?) = apply { config.floatAnimator = floatAnimator }
        fun registerCallback(builder: FloatCallbacks.Builder.() -> Unit) = apply { config.callbacks.Builder().builder() }

        fun show() {
            val tag = config.floatTag ?: "default"
            when {
                config.layoutId == 0 -> config.callbacks.createResult?.invoke(false, "No layout exception. You need to set up the layout file.", null)
                !PermissionUtils.checkPermission(activity) -> config.callbacks.createResult?.invoke(false, "No permission exception. You need to turn on overlay permissions.", null)
                FloatingWindowManager.windowMap.containsKey(tag) -> config.callbacks.createResult?.invoke(false, "Tag exception. You need to set different EasyFloat tag.", null)
                else -> FloatingWindowHelper(activity.applicationContext, config).also { FloatingWindowManager.windowMap[tag] = it }.createWindow()
            }
        }
    }
}
