/*
 * Shows an optional title over a scrollable list of strings as a dialog fragment and reports the
 * tapped position back to its host. newInstance packs the title and the array into the fragment
 * arguments under fixed keys, and onViewCreated reads them back, so the fragment must be built
 * through newInstance to show any data. A tap dismisses the dialog, then hands the index to the
 * host context only if that context implements ChoiceListener.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.StringTextAdapter
import app.ui.DividerDecoration
import com.evrobex.mitebex.R

open class ListChoiceFragment : BaseDialogFragment() {

    var viewCache = mutableMapOf<Int, View>()


    interface ChoiceListener {
        fun onItemSelected(index: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?, list: Array<String>): ListChoiceFragment {
            val fragment = ListChoiceFragment()
            val args = Bundle()
            args.putString("title_key", title)
            args.putStringArray("list_key", list)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return 2131493286
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)!!
        val rvItems: RecyclerView = view.findViewById(R.id.rvItems)!!
        val title = arguments?.getString("title_key")
        val items = arguments?.getStringArray("list_key")

        // A null title hides the header view entirely rather than leaving an empty line.
        if (title == null) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }

        rvItems.layoutManager = LinearLayoutManager(view.context)
        rvItems.addItemDecoration(DividerDecoration(context))

        val adapter = StringTextAdapter(items?.toMutableList())
        rvItems.adapter = adapter
        // The position is the index into the array passed to newInstance, e.g. tapping the third
        // string reports 2.
        adapter.setOnItemClickListener { _, _, position ->
            dismiss()

            // 宿主实现了 ChoiceListener 时回调选中项
            val listener = context as? ChoiceListener
            listener?.onItemSelected(position)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
