/*
 * Adds spacing around RecyclerView items: either a fixed Rect copied to every item, or per-side
 * pixel offsets read from dimension resources. With per-side offsets, the first and last items can
 * get their own outer edge along the scroll axis, while the cross-axis sides are the same for
 * every item. A side whose value is null is never written, so it keeps what the Rect held on
 * entry.
 */
package app.live.util

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration : RecyclerView.ItemDecoration {
    /**
     * Set only by the Rect constructor; when present it overrides every other field in
     * getItemOffsets.
     */
    private var fixedRect: Rect? = null
    private var left: Int? = null
    private var top: Int? = null
    private var right: Int? = null
    private var bottom: Int? = null

    /**
     * Horizontal=0，any other value or null is vertical
     */
    private var horizontal: Int? = null
    /**
     * firstEdge and lastEdge are the outer gaps before item 0 and after the last item: left and
     * right when horizontal, otherwise top and bottom.
     */
    private var firstEdge: Int? = null
    private var lastEdge: Int? = null

    /**
     * Each given resource is read with getDimension and truncated by toInt, e.g. 12.7px becomes
     * 12; a null context or a null resource ID leaves that side null, so it is never applied.
     */
    constructor(context: Context?, leftRes: Int? = null, topRes: Int? = null, rightRes: Int? = null,
                bottomRes: Int? = null, firstEdgeRes: Int? = null,
                lastEdgeRes: Int? = null, horizontal: Int? = null) {
        leftRes?.also {
            left = context?.resources?.getDimension(it)?.toInt()
        }

        topRes?.also {
            top = context?.resources?.getDimension(it)?.toInt()
        }

        rightRes?.also {
            right = context?.resources?.getDimension(it)?.toInt()
        }

        bottomRes?.also {
            bottom = context?.resources?.getDimension(it)?.toInt()
        }

        firstEdgeRes?.also {
            firstEdge = context?.resources?.getDimension(it)?.toInt()
        }

        lastEdgeRes?.also {
            lastEdge = context?.resources?.getDimension(it)?.toInt()
        }
        this.horizontal = horizontal
    }

    constructor(rect: Rect) {
        this.fixedRect = rect
    }

    override fun getItemOffsets(
        outRect: Rect,
        itemPosition: Int,
        parent: RecyclerView
    ) {
        if (fixedRect != null) {
            outRect.set(fixedRect!!.left, fixedRect!!.top, fixedRect!!.right, fixedRect!!.bottom)
        } else {
            // Example with left=4, right=4, firstEdge=16, lastEdge=16 and 5 items: item 0 gets
            // left 16 and right 4, item 4 gets left 4 and right 16, and items 1 to 3 get 4 and 4;
            // top and bottom are the same for all.
            if (horizontal != null && horizontal == OrientationHelper.HORIZONTAL) {
                // Item 0 takes firstEdge in place of left even when it is also the last item, so a
                // single item never receives lastEdge.
                if (firstEdge != null && itemPosition == 0) {
                    outRect.left = firstEdge!!
                    if (right != null) {
                        outRect.right = right!!
                    }
                } else {
                    // 仅当 lastEdge 不为空且为最后一个 Item 时生效
                    var lastApplied = false
                    if (lastEdge != null) {
                        // With no adapter the count is 0, so the matching position would be -1 and
                        // lastEdge is never applied.
                        val itemCount = parent.adapter?.itemCount ?: 0
                        if (itemPosition == itemCount - 1) {
                            if (left != null) {
                                outRect.left = left!!
                            }
                            outRect.right = lastEdge!!
                            lastApplied = true
                        }
                    }
                    
                    if (!lastApplied) {
                        if (left != null) {
                            outRect.left = left!!
                        }
                        if (right != null) {
                            outRect.right = right!!
                        }
                    }
                }

                if (top != null) {
                    outRect.top = top!!
                }
                if (bottom != null) {
                    outRect.bottom = bottom!!
                }
            } else {
                // Mirrors the horizontal case on top and bottom; left and right are then the same
                // for every item.
                if (firstEdge != null && itemPosition == 0) {
                    outRect.top = firstEdge!!
                    if (bottom != null) {
                        outRect.bottom = bottom!!
                    }
                } else {
                    // 仅当 lastEdge 不为空且为最后一个 Item 时生效
                    var lastApplied = false
                    if (lastEdge != null) {
                        val itemCount = parent.adapter?.itemCount ?: 0
                        if (itemPosition == itemCount - 1) {
                            if (top != null) {
                                outRect.top = top!!
                            }
                            outRect.bottom = lastEdge!!
                            lastApplied = true
                        }
                    }
                    
                    if (!lastApplied) {
                        if (top != null) {
                            outRect.top = top!!
                        }
                        if (bottom != null) {
                            outRect.bottom = bottom!!
                        }
                    }
                }

                if (left != null) {
                    outRect.left = left!!
                }
                if (right != null) {
                    outRect.right = right!!
                }
            }
        }
    }
}
