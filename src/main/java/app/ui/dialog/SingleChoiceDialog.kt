/*
 * Plain Dialog version of ListChoiceFragment. It lists the given strings under an optional title
 * and reports the tapped index through the listener property, which callers set after
 * construction. A tap dismisses the dialog first and then calls the listener if one is set, so
 * with no listener the tap only closes the dialog.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.StringTextAdapter
import app.ui.DividerDecoration
import com.evrobex.mitebex.R

// 开头用val使之成为属性
class SingleChoiceDialog(context: Context, val title: String?, val list: Array<String>) :
    BaseDialog(context) {

    interface ItemSelectedListener {
        fun onItemSelected(index: Int)
    }

    var listener: ItemSelectedListener? = null

    override fun initView() {
        val tvTitle: TextView = findViewById(R.id.tvTitle)!!
        val rvItems: RecyclerView = findViewById(R.id.rvItems)!!

        // A null title hides the header view.
        if (title == null) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }

        rvItems.layoutManager = LinearLayoutManager(context)
        rvItems.addItemDecoration(DividerDecoration(context))

        val adapter = StringTextAdapter(list.toMutableList())
        rvItems.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()
            listener?.onItemSelected(position)
        }

    }

    override fun getLayoutId(): Int {
        return 2131493286
    }
}
