/*
 * Keeps views in step with the screen position of a reference view, keyed by an integer ID.
 * reportLocation samples the reference view's screen position, and on the main thread
 * updatePosition caches it in viewPositions and posts a ViewBean on the default EventBus when y
 * changed. bindView registers the view to move and applies any cached position at once.
 * updateMargin shifts that view's bottom margin by the gap between its own top and the cached y.
 */
package app.live.util

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.EventBus

object ViewFollower {
    data class ViewBean(val viewId: Int, val x: Int, val y: Int)

    val viewPositions = mutableMapOf<Int, ViewBean>()
    val layoutListeners = mutableMapOf<Int, ViewTreeObserver.OnGlobalLayoutListener>()
    val attachedViews = mutableMapOf<Int, View>()
    val visibilityViews = mutableMapOf<Int, View>()
    val visibilityByViewId = mutableMapOf<Int, Int>()

    fun setViewVisibility(viewId: Int, visibility: Int) {
        /**
         * The visibility is stored even when no view is registered for the ID.
         */
        visibilityByViewId[viewId] = visibility
        visibilityViews[viewId]?.visibility = visibility
    }

    fun reportLocation(targetBottomView: View, viewId: Int) {
        val locations = IntArray(2)
        targetBottomView.getLocationOnScreen(locations)
        val x = locations[0]
        val y = locations[1]

        // Coordinates are read right away, but the update runs on a later main-loop pass.
        Handler(Looper.getMainLooper()).post {
            updatePosition(viewId, y, x)
        }
    }

    /**
     * Takes y before x. A y of 0 is never stored or posted, and an unchanged y posts nothing even
     * if x moved.
     */
    fun updatePosition(viewId: Int, y: Int, x: Int) {
        val bean = viewPositions[viewId]
        if ((bean == null || bean.y != y) && y != 0) {
            val desc = "bean.y:${bean?.y}  send cy:$y"
            Log.i("ChatViewFollowerTag", desc)
            viewPositions[viewId] = ViewBean(viewId, x, y)
            EventBus.getDefault().post(ViewBean(viewId, x, y))
        }
    }

    fun updateMargin(bean: ViewBean) {
        val view = attachedViews[bean.viewId]
        view?.also {
            val locations = IntArray(2)
            it.getLocationOnScreen(locations)
            // Gap from this view's top to the target y, e.g. a target of 1500 and a view top of
            // 1400 give 100, so a bottom margin of 200 becomes 100.
            val desY = bean.y - locations[1]
            val desc = "bean.y:${bean.y}, locations[1]:${locations[1]}, desY:$desY"
            Log.i("ChatViewFollowerTag", desc)
            val params = it.layoutParams
            // Only LinearLayout, RelativeLayout and ConstraintLayout params are changed; a view
            // with any other params is left as is.
            if (params is LinearLayout.LayoutParams) {
                val bottom = params.bottomMargin - desY
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottom)
                it.layoutParams = params

                val desc2 = "bottom:$bottom"
                Log.i("ChatViewFollowerTag", desc2)
            }
            if (params is RelativeLayout.LayoutParams) {
                val bottom = params.bottomMargin - desY
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottom)
                it.layoutParams = params

                val desc2 = "bottom:$bottom"
                Log.i("ChatViewFollowerTag", desc2)
            }
            if (params is ConstraintLayout.LayoutParams) {
                val bottom = params.bottomMargin - desY
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottom)
                it.layoutParams = params

                val desc2 = "bottom:$bottom"
                Log.i("ChatViewFollowerTag", desc2)
            }
        }
    }

    fun bindView(view: View?, viewId: Int) {
        if (view == null) {
            return
        }
        view.also {
            // Binding again under the same ID replaces the earlier view.
            attachedViews.put(viewId, it)

            val posBean = viewPositions[viewId]
            if (posBean != null) {
                updateMargin(posBean)
            }
        }
    }
}
