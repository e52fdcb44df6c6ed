/*
 * Shows a fixed-width popup listing room source types in a vertical list, and reports the tapped
 * position through selectCallback after closing itself. Once shown with showAtLocation, the popup
 * closes itself after four seconds unless the user touches its content first. Either a touch or a
 * dismissal cancels that timer.
 */
package app.ui.dialog

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.annotation.IntRange
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.SourceTypeAdapter
import app.live.util.ItemSpacingDecoration
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RoomDetailBean
import java.util.Timer
import java.util.TimerTask

class RoomSourcePopup(context: Context, id: Long, @IntRange(from = 0) height: Int, private val sourceTypes: List<RoomDetailBean.SourceType>, private val selectCallback: (Int) -> Unit)
    : InflatedPopupWindow(context, R.layout.popup_source_type) {

    init {
        val xWidth = context.resources.getDimension(R.dimen.dp_52).toInt()
        setWidth(xWidth)
        setHeight(height)
        setAnimationStyle(R.style.ChoosePopWindow)

        val rvSelect = contentView.findViewById<RecyclerView>(R.id.rvSource)!!.apply {
            layoutManager = LinearLayoutManager(context)
            // Landscape gets 10dp of vertical spacing around each item and portrait gets 7dp,
            // based on the orientation at the moment the popup is built.
            addItemDecoration(
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ItemSpacingDecoration(context, topRes = R.dimen.dp_10, bottomRes = R.dimen.dp_10)
                    else
                        ItemSpacingDecoration(context, topRes = R.dimen.dp_7, bottomRes = R.dimen.dp_7)
            )
        }

        val sourceTypeAdapter = SourceTypeAdapter(sourceTypes.toMutableList())
        rvSelect!!.adapter = sourceTypeAdapter
        // The position indexes sourceTypes, and the adapter holds a copy of that same list, so the
        // two line up. Tapping the entry already marked selected does nothing, while any other
        // entry dismisses first and then runs the callback.
        sourceTypeAdapter.setOnItemClickListener { _, _, position ->
            if (!sourceTypes[position].isSelected) {
                dismiss()
                selectCallback(position)
            }

        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The timer task runs on the timer's own thread, so it posts the dismissal to the
                // main thread. It checks isShowing because the popup may already have closed.
                contentView.post {
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
        }, 4_000)
        // Returning false lets the touch be handled as usual. A touch only stops the auto-close
        // and never restarts it.
        contentView.setOnTouchListener { _, _ ->
            timer.cancel()
            false
        }
        setOnDismissListener {
            timer.cancel()
        }
    }
}
