/*
 * Detects the soft keyboard opening and closing from global layout passes and slides an anchor
 * view up so it stays above the keyboard. attach registers the watcher on the view's tree observer
 * and installs the show and hide callbacks. On each layout pass, onGlobalLayout estimates the
 * keyboard height as the root height minus the visible frame, the status bar and the navigation
 * bar. It fires a callback only when the shown state changes: shown moves the view up by its
 * overlap plus a divider margin, and hidden animates it back to 0. detach removes the listener,
 * and activity must be non-null when the keyboard opens.
 */
package app.live.util

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import com.evrobex.mitebex.R

/**
 * 键盘高度监听器
 */
class KeyboardHeightWatcher(
    private var activity: Activity?
) : ViewTreeObserver.OnGlobalLayoutListener {

    companion object {
        /**
         * 执行平移动画
         */
        private fun View.animateTranslation(targetTranslation: Float) {
            // The animation starts from the current translationY, so a new one continues from
            // wherever the previous one left the view.
            ObjectAnimator.ofFloat(
                this,
                "translationY",
                this.translationY, targetTranslation
            ).apply {
                duration = 150
                start()
            }
        }

        /**
         * Starts from the framework resource config_showNavigationBar, or false if it is absent. A
         * qemu.hw.mainkeys value of "1" forces false and "0" forces true; any other value, or a
         * failed reflection call, keeps the resource answer.
         */
        fun hasNavigationBar(
            context: Context
        ): Boolean {
            val res = context.resources
            val resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
            val hasNav = if (resourceId > 0) {
                res.getBoolean(resourceId)
            } else {
                false
            }
            try {
                // 系统属性 qemu.hw.mainkeys 优先于资源配置
                val c = Class.forName("android.os.SystemProperties")
                val m = c.getMethod("get", String::class.java)
                val s = m.invoke(c, "qemu.hw.mainkeys") as String
                if ("1" == s) return false
                if ("0" == s) return true
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
            return hasNav
        }

        /**
         * 获取导航栏高度，没有导航栏或导航栏未显示时返回 0
         *
         * @return The navigation bar dimension
         */
        fun getNavigationBarHeight(context: Context, window: Window?): Int {
            var result = 0
            if (hasNavigationBar(context)) {
                // Index 0 records whether the window is not fullscreen, and index 1 whether the
                // navigation bar is drawn and not hidden; only index 1 decides the result.
                val systemWindow = booleanArrayOf(true, true)
                if (window != null) {
                    // If we have a window attached we can check the current window flags
                    // to make a better assessment about the reported navigation bar height
                    val params = window.attributes
                    if (params != null) {
                        systemWindow[0] = params.flags and
                                WindowManager.LayoutParams.FLAG_FULLSCREEN !=
                                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        // True when neither the decor view nor the window params request
                        // SYSTEM_UI_FLAG_HIDE_NAVIGATION and the window draws system bar
                        // backgrounds.
                        systemWindow[1] = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION and
                                ((window.decorView as ViewGroup).windowSystemUiVisibility or
                                        params.systemUiVisibility)) == 0 &&
                                params.flags and
                                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS != 0
                    }
                    // 通过反射读取 DecorView 记录的窗口边距
                    val decorView = window.decorView
                    val viewClass = decorView.javaClass
                    // Each inset is read by reflection from a private DecorView field; a missing
                    // or inaccessible field counts as 0.
                    var bottomInset = try {
                        with(viewClass.getDeclaredField("mLastBottomInset")) {
                            isAccessible = true
                            getInt(decorView)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0
                    }

                    val rightInset = try {
                        with(viewClass.getDeclaredField("mLastRightInset")) {
                            isAccessible = true
                            getInt(decorView)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0
                    }

                    val leftInset = try {
                        with(viewClass.getDeclaredField("mLastLeftInset")) {
                            isAccessible = true
                            getInt(decorView)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0
                    }
                    // A zero bottom inset is replaced by the right inset, or else the left one;
                    // for example, bottom 0 and right 126 yield 126.
                    if (bottomInset == 0 && rightInset > 0) {
                        bottomInset = rightInset
                    } else if (bottomInset == 0 && leftInset > 0) {
                        bottomInset = leftInset
                    }

                    // 存在边距时才认为导航栏可见
                    systemWindow[1] = systemWindow[1] && bottomInset > 0
                }
                // Without a window, index 1 stays true, so the standard height is returned
                // whenever hasNavigationBar is true.
                if (systemWindow[1]) {
                    // 读取系统导航栏标准高度
                    val res = context.resources
                    val resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android")
                    result = res.getDimensionPixelSize(resourceId)
                }
            }
            return result
        }
    }

    /**
     * Remembers the last reported state so each callback fires once per transition, not on every
     * layout pass.
     */
    private var keyboardShown = false
    private var anchorView: View? = null
    var onKeyboardShown: ((Int) -> Unit)? = null
    var onKeyboardHidden: (() -> Unit)? = null

    /**
     * Replaces any callbacks already assigned to onKeyboardShown and onKeyboardHidden, and returns
     * this watcher so calls can be chained.
     */
    fun attach(view: View) = apply {
        // 恢复到键盘未展开位置
        view.translationY = 0.0f
        anchorView = view
        view.viewTreeObserver?.addOnGlobalLayoutListener(this)
        // distance is the keyboard height minus the divider height and the gap below the view; for
        // example, keyboard 800, gap 200 and divider 16 move the view up 584. A keyboard that
        // doesn't reach the view causes no move.
        onKeyboardShown = { keyboardHeight ->
            // 锚点视图底部到窗口底部的距离
            val bottomOfAnchor =
                activity!!.window.decorView.height - view.y - view.height
            // 键盘Y轴上浮位移距离
            val distance = keyboardHeight - (activity!!.resources
                .getDimension(R.dimen.dividerHeight) + bottomOfAnchor)
            if (distance > 0) {
                view.animateTranslation(-distance)
            }
        }
        onKeyboardHidden = {
            view.animateTranslation(0F)
        }
        return@apply
    }

    /**
     * Only the layout listener is removed; the activity reference and the callbacks stay set.
     */
    fun detach() {
        anchorView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        anchorView?.also { view ->
            // 检测键盘高度
            val r = Rect()
            val visibleThreshold = 300

            view.getWindowVisibleDisplayFrame(r)

            // Example: a root of 2400, a visible frame 1500 tall and a status bar of 80 give 820
            // before the navigation bar is subtracted.
            val heightDiff = view.rootView.height - (r.bottom - r.top) -
                    // 状态栏高度
                    with(view.context) {
                        try {
                            val resId = resources.getIdentifier(
                                "status_bar_height",
                                "dimen", "android"
                            )
                            if (resId > 0) {
                                resources.getDimensionPixelSize(resId)
                            } else 0
                        } catch (e: Exception) {
                            e.printStackTrace()
                            0
                        }
                    }
            val keypadHeight =
                heightDiff -
                        getNavigationBarHeight(view.context, activity?.window)
            // 估算是否展开键盘
            if (!keyboardShown && keypadHeight > visibleThreshold) {
                keyboardShown = true
                onKeyboardShown?.invoke(keypadHeight)
            } else if (keyboardShown && keypadHeight < visibleThreshold) {
                keyboardShown = false
                onKeyboardHidden?.invoke()
            }
        }

    }
}
