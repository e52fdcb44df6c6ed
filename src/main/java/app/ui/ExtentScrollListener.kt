/*
 * Keeps the SeekBar inside an ExtentRecyclerView in step with the horizontal scroll of its inner
 * RecyclerView, so the bar works as a scroll indicator. On every scroll event the thumb is sized
 * to the visible share of the content, and the scroll offset becomes the bar's progress.
 */
package app.ui

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.widgets.ExtentRecyclerView

internal class ExtentScrollListener(private val extentView: ExtentRecyclerView) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val extent = extentView.findViewById<RecyclerView>(R.id.rvExtentRecyclerView)!!.computeHorizontalScrollExtent()
        val range = extentView.findViewById<RecyclerView>(R.id.rvExtentRecyclerView)!!.computeHorizontalScrollRange()
        val offset = extentView.findViewById<RecyclerView>(R.id.rvExtentRecyclerView)!!.computeHorizontalScrollOffset()
        // When the content fits, the method returns early and the bar's visibility stays as it
        // was.
        if (range <= extent) {
            return
        }
        val trackWidth = extentView.findViewById<SeekBar>(R.id.sbExtentSeekBar)!!.width - extentView.findViewById<SeekBar>(R.id.sbExtentSeekBar)!!.paddingStart - extentView.findViewById<SeekBar>(R.id.sbExtentSeekBar)!!.paddingEnd
        if (trackWidth <= 0) {
            return
        }
        // For example, a 300 px track with extent 1000 and range 4000 gives a 75 px thumb; integer
        // division truncates the result.
        val thumbWidth = trackWidth * extent / range
        val thumb = extentView.findViewById<SeekBar>(R.id.sbExtentSeekBar)!!.thumb
        (thumb as GradientDrawable).setSize(thumbWidth, extentView.resources.getDimension(R.dimen.extent_view_track_height).toInt())
        // Progress runs from 0 to range minus extent, which is the largest possible scroll offset.
        extentView.findViewById<SeekBar>(R.id.sbExtentSeekBar)!!.max = range - extent
        extentView.findViewById<SeekBar>(R.id.sbExtentSeekBar)!!.progress = offset
        extentView.findViewById<SeekBar>(R.id.sbExtentSeekBar)!!.visibility = View.VISIBLE
    }
}
