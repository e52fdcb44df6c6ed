/*
 * Shows a team's squad list for either football or basketball, chosen by the TEAM_DETAIL_TYPE
 * argument, where 1 is football and anything else is basketball. newInstance packs the team id and
 * type into the arguments. initView builds the list and its tap handling, and loadData requests
 * the squad and hands the result to the adapter. The type is read into teamType in both methods.
 * It decides the request category, which stat columns LineupAdapter fills and which player detail
 * screen a tap opens. A MultipleStatusView switches between the empty and content states depending
 * on the response.
 */
package app.live.handlers.teamdetail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import base.BaseFragment
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.widget.SpaceItemDecoration
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.BasketBallPlayerDetailsActivity
import com.evrobex.mitebex.activity.teamdetail.FootBallPlayerDetailsActivity
import com.evrobex.mitebex.model.TeamDetailLineupBeanItem
import com.evrobex.mitebex.model.TeamDetailLineupBeanResult
import com.evrobex.mitebex.view.MultipleStatusView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import org.jetbrains.anko.startActivity

class LineupFragment : BaseFragment(R.layout.fragment_lineup) {

    /**
     * Created in initView. loadData's callback reaches it through a safe call, so a response that
     * arrives while this is still null is dropped rather than shown.
     */
    var adapter: LineupAdapter? = null

    //1=足球，其他=籃球
    var teamType: Int = 1

    /**
     * Reads the type again and sends the team id with category 3 for football or 4 for basketball.
     * Every view access in the callback goes through the fragment's current view with safe calls,
     * so a response that lands after the view is gone changes no views.
     */
    override fun loadData() {
        teamType = arguments?.getInt("TEAM_DETAIL_TYPE") ?: 1
        val params = linkedMapOf<String, Any>()
        // A missing TEAM_DETAIL_ID is sent as an empty string rather than being left out.
        params["teamId"] = arguments?.getString("TEAM_DETAIL_ID") ?: ""
        LiveApi.instance.getSportsTeamInfo(
                context,
                if (teamType == 1) 3 else 4, //足球用3，籃球用4
                params,
                object :
                    ResultCallback<TeamDetailLineupBeanResult>(TeamDetailLineupBeanResult::class.java) {
                    // After the base class handles the error, any failed request is shown the same
                    // way as an empty squad.
                    override fun showErrorToast(code: Int?, msg: String?) {
                        super.showErrorToast(code, msg)
                        this@LineupFragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                    }

                    override fun handleData(response: TeamDetailLineupBeanResult) {
                        // Null and empty data both give the empty state, but the response is still
                        // passed to setList below in either case.
                        if (response.data.isNullOrEmpty()) {
                            this@LineupFragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                        } else {
                            this@LineupFragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                        }
                        adapter?.setList(response.data)
                    }
                })
    }

    /**
     * Pull-to-refresh and load-more are both switched off, so the list only changes through
     * loadData.
     */
    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false)
        // Read here too, so the adapter is built with the right type without depending on loadData
        // having run first.
        teamType = arguments?.getInt("TEAM_DETAIL_TYPE") ?: 1
        adapter = LineupAdapter(teamType)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(attachedContext)
        // Separates rows with a 9dp gap, converted to pixels and drawn in color_E7EFF1.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(SpaceItemDecoration(1, UIUtil.dip2px(attachedContext, 9.0), attachedContext.resources.getColor(R.color.color_E7EFF1)))
        // The tapped position indexes the adapter's current data. A row whose playerId is null or
        // empty opens nothing.
        adapter?.setOnItemClickListener { _, _, position ->
            //跳转到球员详情页
            val item = adapter?.data?.get(position)
            item?.playerId?.let {
                val ctx = attachedContext
                // Type 1 opens the football player screen and any other type opens the basketball
                // one. Both receive the id under TEAM_DETAIL_PLAYER_ID.
                if (teamType == 1) {
                    //足球
                    if (it.isNotEmpty()) {
                        ctx.startActivity<FootBallPlayerDetailsActivity>("TEAM_DETAIL_PLAYER_ID" to it)
                    }
                } else {
                    //籃球
                    if (it.isNotEmpty()) {
                        ctx.startActivity<BasketBallPlayerDetailsActivity>("TEAM_DETAIL_PLAYER_ID" to it)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(teamID: String, teamType: Int): LineupFragment {
            // The Bundle is attached before it is filled, so the puts below go through arguments
            // into this same Bundle. Its keys match the ones read in loadData and initView. For
            // example, newInstance(id, 2) makes both methods treat the team as basketball.
            val args = Bundle()
            val fragment = LineupFragment()
            fragment.arguments = args
            fragment.arguments?.putString("TEAM_DETAIL_ID", teamID)
            fragment.arguments?.putInt("TEAM_DETAIL_TYPE", teamType)
            return fragment
        }
    }

    /**
     * layoutType carries the fragment's teamType. With 1, the two stat columns show starting and
     * goal; with anything else, they show score and board.
     */
    class LineupAdapter(val layoutType: Int) :
        BaseQuickAdapter<TeamDetailLineupBeanItem, BaseViewHolder>(R.layout.item_lineup) {
        override fun convert(holder: BaseViewHolder, item: TeamDetailLineupBeanItem) {
            if (layoutType == 1) {
                // The attrition pair is blanked for both sports.
                holder.setText(R.id.tvAttritionNumber, "")
                holder.setText(R.id.tvAttrition, "")
                holder.setText(R.id.tvExposureNumber, if (item.starting.isNullOrEmpty()) "-" else item.starting)
                holder.setText(R.id.tvExposure, if (item.goal.isNullOrEmpty()) "-" else item.goal)
            } else {
                holder.setText(R.id.tvAttritionNumber, "")
                holder.setText(R.id.tvAttrition, "")
                holder.setText(R.id.tvExposureNumber, if (item.score.isNullOrEmpty()) "-" else item.score)
                holder.setText(R.id.tvExposure, if (item.board.isNullOrEmpty()) "-" else item.board)
            }
            // Hides the shirt-number view on the first row only (layoutPosition 0); every other
            // row shows it.
            holder.setGone(R.id.tvKnockOutNumber, (holder.layoutPosition == 0))
            holder.setTextColor(
                    R.id.tvPosition,
                    if (item.position?.contains("") == true) context.resources.getColor(2131099696) else context.resources.getColor(
                            R.color.color_9AB2B9
                    )
            )
            // This field and each text field below show "-" when the value is null or empty, so
            // missing data reads as a dash rather than a blank cell.
            holder.setText(
                R.id.tvKnockOutNumber,
                if (item.playerNum.isNullOrEmpty()) "-" else item.playerNum
            )
            holder.setText(
                R.id.tvPlayerName,
                if (item.name.isNullOrEmpty()) "-" else item.name
            )
            holder.setText(
                R.id.tvPosition,
                if (item.position.isNullOrEmpty()) "-" else item.position
            )
            holder.setText(
                R.id.tvHeight,
                if (item.height.isNullOrEmpty()) "-" else item.height
            )
            holder.setText(
                R.id.tvWeight,
                if (item.weight.isNullOrEmpty()) "-" else item.weight
            )
            holder.setText(
                R.id.tvNationality,
                if (item.attack.isNullOrEmpty()) "-" else item.attack
            )
            // Passes the logo address to the Fresco view, which loads the image itself.
            holder.getView<SimpleDraweeView>(R.id.ivLogo).setImageURI(item.playerLogo)
        }
    }
}
