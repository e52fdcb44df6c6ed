/*
 * Shows one cup group's table: initView reads the parcelable cup_bean that CupDataCallback puts in
 * the arguments, sets the title from its name, and fills a TeamScoreAdapter list with its teams.
 */
package app.cup

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.score.adapter.TeamScoreAdapter
import base.BaseFragment
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataCupBeanItem

class CupRankFragment : BaseFragment(R.layout.layout_cup_table_item) {
    override fun initView() {
        val cupBean: HomeDataCupBeanItem? = arguments?.getParcelable("cup_bean")
        cupBean?.let {
            if (it.name != null) {
                requireView().findViewById<TextView>(R.id.tvTame)!!.text = it.name
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.setLayoutManager(
            LinearLayoutManager(
                context
            )
        );
        val adapter = TeamScoreAdapter(requireContext(), -1)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.setAdapter(adapter);

        // Rows alternate background color by index, so indices 0, 1 and 2 get the first, second
        // and first color; each color is written into its item before setList.
        cupBean?.let {
            val list = it.lists
            if (list != null) {
                for (index in 0 until list.size) {
                    if (index % 2 == 0) {
                        list[index].scoreColor = "#FFF8F1"
                    } else {
                        list[index].scoreColor = "#EBF6FF"
                    }
                }
                adapter.setList(list)
            }

        }

    }
}
