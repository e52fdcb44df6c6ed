/*
 * Reuses ListChoiceFragment's list. On an item tap it closes the dialog and posts a
 * SelectDateEvent built from the fragment arguments.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.StringTextAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.SelectDateEvent
import org.greenrobot.eventbus.EventBus

class DateSelectDialog : ListChoiceFragment() {


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //点击切换日期
        view.findViewById<RecyclerView>(R.id.rvItems)
            ?.adapter.run {

            (this as StringTextAdapter).setOnItemClickListener { adapter, view, position ->
                onItemClick(adapter, view, position)
            }
        }

    }

    /**
     * 点击切换日期
     */
    fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The dialog closes before the event is built, so it closes even if reading the arguments
        // fails.
        dismiss()

        try {
            val type = arguments?.getInt("type_key")
            val longArray = arguments?.getLongArray("times_key")
            // The row position indexes times_key, so tapping row 2 sends its third value. Missing
            // arguments give a null type and date, and a too-short array throws here and is
            // caught, so nothing is posted.
            val date = longArray?.get(position)
            EventBus.getDefault().post(SelectDateEvent(type, date))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
