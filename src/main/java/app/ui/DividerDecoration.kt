/*
 * Draws a horizontal divider under the rows of a RecyclerView. getItemOffsets reserves the
 * divider's height below each item, plus optional extra space above the first item and below the
 * last. onDraw then paints a rectangle of that height under each visible child except the last
 * one, inset from the left and right edges. Defaults for height, insets and colour are filled in
 * only when a context is given.
 */
package app.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.evrobex.mitebex.R

internal class DividerDecoration(
    context: Context?,
    private var dividerHeight: Float? = null,
    private var startInset: Float? = null,
    private var endInset: Float? = null,
    private var dividerColor: Int? = null,
    private val firstItemTop: Int? = null,
    private val lastItemBottom: Int? = null,
    private val skipFirst: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * Created only when a context is passed, and onDraw needs it.
     */
    private var paint: Paint? = null

    init {
        if (context != null) {
            if (this.dividerHeight == null) {
                this.dividerHeight = context.resources.getDimension(R.dimen.divider_height_default)
            }
            if (this.startInset == null) {
                this.startInset = 0f
            }
            if (this.endInset == null) {
                this.endInset = 0f
            }
            if (this.dividerColor == null) {
                // dividerColor holds a colour resource id, not a colour value; a value passed by
                // the caller is resolved through getColor in the same way.
                this.dividerColor = R.color.line_line_color
            }
            paint = Paint()
            paint!!.color = context.resources.getColor(this.dividerColor!!)
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        itemPosition: Int,
        parent: RecyclerView
    ) {
        // Uses 1 px when no height is set; fractional heights are truncated, so 1.5 becomes 1.
        val dh = if (dividerHeight != null) dividerHeight!!.toInt() else 1
        outRect.bottom = dh
        var position = itemPosition
        if (skipFirst) {
            // With skipFirst set, the item at adapter position 1 counts as the first one for
            // firstItemTop.
            position -= 1
        }
        // Because of the return, the first item never also gets lastItemBottom, even when the list
        // has only one item.
        if (position == 0 && firstItemTop != null) {
            outRect.top = firstItemTop
            return
        }
        // The unshifted position is used here, so skipFirst does not change which item counts as
        // the last.
        if (itemPosition == (parent.adapter?.itemCount ?: 0) - 1 && lastItemBottom != null) {
            outRect.bottom += lastItemBottom
        }
    }

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childCount = parent.childCount
        val dividerLeft = parent.paddingLeft + startInset!!.toInt()
        val dividerRight = parent.width - parent.paddingRight - endInset!!.toInt()
        // Loops over laid-out children, not adapter positions. For example, 5 children with
        // skipFirst get dividers under children 1 to 3.
        for (i in (if (skipFirst) 1 else 0) until childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom.toFloat()
            val bottom = child.bottom + dividerHeight!!.toFloat()
            canvas.drawRect(
                dividerLeft.toFloat(),
                top,
                dividerRight.toFloat(),
                bottom,
                paint!!
            )
        }
    }
}
