/*
 * Shows a team's matches grouped by month. newInstance stores the team id and type in the
 * arguments, and initView reads the type and builds TeamGroupAdapter and the list. loadData then
 * fetches the groups, switches the empty or content state and scrolls to the group named after the
 * current month. For a logged-in user it then requests reservations through TeamScheduleCallback,
 * which writes into the same mAdapter. Each month row hosts its own MatchScheduleAdapter, so the
 * type stored here decides how match rows draw and what LiveDetailActivity receives.
 */
package app.live.handlers.teamdetail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import app.live.widget.SpaceItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.ScheduleBean
import com.evrobex.mitebex.model.TeamScheduleBeanItem
import com.evrobex.mitebex.model.TeamScheduleBeanResult
import com.evrobex.mitebex.model.TwoDArrayDataResult
import com.evrobex.mitebex.view.MultipleStatusView
import com.youth.banner.util.BannerUtils
import common.util.DensityUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap

/**
 * 队伍详情 赛程列表
 */
class TeamScheduleFragment : BaseFragment(R.layout.team_fragment_match) {

    companion object {
        @JvmStatic
        fun newInstance(teamID: String, type: Int) = TeamScheduleFragment().apply {
            arguments = Bundle().apply {
                putString("TEAM_DETAIL_ID", teamID)
                putInt("TEAM_DETAIL_TYPE", type)
            }
        }
    }

    var detailType = 1
    /**
     * Assigned in initView; loadData and TeamScheduleCallback both use it, and reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: TeamGroupAdapter

    override fun loadData() {
        // Group names are compared with this text exactly, so only a name in the same yyyy年MM月
        // form, with a two-digit month, matches.
        val yearMonth = SimpleDateFormat("yyyy年MM月").format(Date(System.currentTimeMillis()))
        val params: MutableMap<String, Any> = LinkedHashMap()
        // A missing team id is sent as an empty string rather than skipping the request.
        params["teamId"] = arguments?.getString("TEAM_DETAIL_ID") ?: ""
        // A detailType of 1 asks getSportsTeamInfo for request type 7, and any other value asks
        // for 6.
        val requestType = if (detailType == 1) {
            7
        } else {
            6
        }

        LiveApi.getSportsTeamInfo(attachedContext, requestType, params, object :
            ResultCallback<TeamScheduleBeanResult>(TeamScheduleBeanResult::class.java) {
            override fun handleData(response: TeamScheduleBeanResult) {
                if (response.data.isNullOrEmpty()) {
                    findCachedView<MultipleStatusView>(R.id.multipleStatusView)?.apply {
                        showEmpty()
                    }

                } else {
                    findCachedView<MultipleStatusView>(R.id.multipleStatusView)?.apply {
                        showContent()
                    }
                }
                mAdapter.setList(response.data)

                // Every group is checked and each match scrolls, so with repeated names the last
                // one wins; with no match the list stays where it is. The index is used as a data
                // position, with no header offset added.
                for (index in 0 until mAdapter.data.size) {
                    if (mAdapter.getItem(index).name == yearMonth) {
                        findCachedView<RecyclerView>(R.id.recyclerView)?.scrollToPosition(index)
                    }
                }


                // Reservations are requested only after setList, because TeamScheduleCallback
                // walks mAdapter.data to set flags; logged-out users get no reservation request.
                if (UserSession.instance.hasUserInfo()) {
                    LiveApi
                        .getScheduleReserves(context, TeamScheduleCallback(this@TeamScheduleFragment, TwoDArrayDataResult::class.java))
                }
            }
        })
    }


    override fun initView() {

        // Pull-to-refresh and load-more are both turned off, so the list is filled by loadData.
        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(false)
        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false)
        // getInt returns 0 when arguments exist but lack the key, so the fallback of 1 applies
        // only when arguments are null.
        detailType = arguments?.getInt("TEAM_DETAIL_TYPE") ?: 1

        // One decoration instance, with a 5 dp value and the background colour, is shared by the
        // outer list and, through TeamGroupAdapter, by every nested match list.
        val spaceItemDecoration = SpaceItemDecoration(
            1, DensityUtils.dp2px(
                attachedContext,
                5.0
            ),
            attachedContext.resources.getColor(R.color.color_background)
        )
        findCachedView<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(spaceItemDecoration)

        mAdapter = TeamGroupAdapter(detailType, spaceItemDecoration)
        findCachedView<RecyclerView>(R.id.recyclerView)!!.setAdapter(mAdapter)
        findCachedView<RecyclerView>(R.id.recyclerView)!!.setLayoutManager(LinearLayoutManager(attachedContext))

        // The cast assumes the RecyclerView's layout params are SmartRefreshLayout's; any other
        // type, or a missing view, throws here. It then sets 5 dp margins on both sides.
        val layoutParams: SmartRefreshLayout.LayoutParams =
            findCachedView<RecyclerView>(R.id.recyclerView)?.layoutParams as SmartRefreshLayout.LayoutParams
        layoutParams.leftMargin = BannerUtils.dp2px(5f).toInt()
        layoutParams.rightMargin = BannerUtils.dp2px(5f).toInt()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache holds views from the destroyed hierarchy, so it is emptied to keep
        // findCachedView from returning them once the view is recreated.
        cachedViews.clear()
    }

    private val cachedViews: MutableMap<Int, View> = mutableMapOf()

    /**
     * Looks each id up once and caches the hit. A miss is not cached, so a view that is not there
     * yet is searched again next time. It returns null while the fragment has no view, and the
     * cast to T is unchecked.
     */
    fun <T : View?> findCachedView(id: Int): T? {
        if (!cachedViews.containsKey(id)) {
            val view = view
            if (view != null) {
                view.findViewById<View>(id)?.also {
                    cachedViews[id] = it
                    return it as T
                }
            }
            return null
        }
        return cachedViews[id] as T?
    }


    /**
     * One row per month group, each holding a nested list of that month's matches drawn by
     * MatchScheduleAdapter with this type.
     */
    class TeamGroupAdapter(val type: Int, val decoration: SpaceItemDecoration) :
        BaseQuickAdapter<TeamScheduleBeanItem, BaseViewHolder>(
            R.layout.team_item_schedule_date,
            null
        ) {

        override fun convert(holder: BaseViewHolder, item: TeamScheduleBeanItem) {
            holder.setText(
                R.id.tvMonth, item.name
            )

            val recyclerView = holder.getView<RecyclerView>(R.id.rvMatchList)

            // A new adapter and layout manager are built on every bind, so a rebind such as the
            // one after TeamScheduleCallback rebuilds the nested list from item.lists with the
            // updated flags.
            val matchAdapter = MatchScheduleAdapter(type)
            recyclerView.layoutManager = LinearLayoutManager(context)
            matchAdapter.setList(item.lists)
            recyclerView.adapter = matchAdapter
            // The shared decoration is added only while the nested list has none, so a recycled
            // row does not stack copies.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(decoration)
            }
            // A click opens LiveDetailActivity with the room id as a Long (null when there is no
            // room or room id), the match id, this adapter's type and the match state.
            matchAdapter.setOnItemClickListener(
                OnItemClickListener { adapter, view, position ->
                    val adapterData: ScheduleBean = matchAdapter.data[position]
                    LiveDetailActivity.start(
                        context, adapterData.room?.room_id?.toLong(),
                        adapterData.matchId, type, adapterData.matchState
                    )
                })
        }
    }
}
