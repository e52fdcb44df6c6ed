package app.live.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A gap of space pixels after each item but the last, painted in color: below the item for a
 * vertical list (orientation RecyclerView.VERTICAL), to its right for a horizontal one.
 */
class SpaceItemDecoration(
    private val orientation: Int,
    private val space: Int,
    color: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0 || position == state.itemCount - 1) return
        if (orientation == RecyclerView.VERTICAL) outRect.bottom = space else outRect.right = space
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position == state.itemCount - 1) continue
            if (orientation == RecyclerView.VERTICAL) {
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + space).toFloat(), paint)
            } else {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + space).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
