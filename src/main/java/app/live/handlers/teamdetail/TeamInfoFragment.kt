/*
 * Shows team details that arrive entirely through the fragment arguments: a list of honor names
 * under TEAM_DETAIL_HONOR and a TeamInfo parcelable under TEAM_DETAIL_INFO. initView fills a
 * five-column honor grid and five text fields from them. loadData does nothing, since no request
 * is made.
 */
package app.live.handlers.teamdetail

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import base.BaseFragment
import app.live.widget.GridSpacingItemDecoration
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.TeamInfo
import net.lucode.hackware.magicindicator.buildins.UIUtil

class TeamInfoFragment : BaseFragment(R.layout.fragment_team_info) {

    var honorAdapter: HonorAdapter? = null
    var teamInfo: TeamInfo? = null

    override fun initView() {
        honorAdapter =
            HonorAdapter()
        // Places five honors per row, spaced by 20dp converted to pixels.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = GridLayoutManager(attachedContext, 5)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(
            GridSpacingItemDecoration(5, UIUtil.dip2px(attachedContext, 20.0), true)
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = honorAdapter
        honorAdapter?.setList(arguments?.getStringArrayList("TEAM_DETAIL_HONOR"))
        // Hides the honor section when the adapter ends up with no items, for example when the
        // argument list is empty.
        requireView().findViewById<LinearLayout>(R.id.ll_team_honor)!!.visibility =
            if (honorAdapter!!.data.isEmpty()) View.GONE else View.VISIBLE
        // Without a TEAM_DETAIL_INFO parcelable, teamInfo is null and each of the five text fields
        // below is set to null, which a TextView shows as empty.
        teamInfo = arguments?.getParcelable("TEAM_DETAIL_INFO")
        requireView().findViewById<TextView>(R.id.tvCity)!!.text = teamInfo?.areaCn
        requireView().findViewById<TextView>(R.id.tvHome)!!.text = teamInfo?.gymCn
        requireView().findViewById<TextView>(R.id.tvCoachCn)!!.text = teamInfo?.coachCn
        requireView().findViewById<TextView>(R.id.tvJoinYear)!!.text = teamInfo?.joinYear
        requireView().findViewById<TextView>(R.id.tvIntro)!!.text = teamInfo?.intro
    }

    override fun loadData() {
    }

    class HonorAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_team_info_honor) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_honor_desc, item)
        }
    }
}
