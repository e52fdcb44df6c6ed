/*
 * Shows two expert rankings and a paged fact list for one match type, passed in as the "type"
 * argument. loadData reads the type, fetches the win and win-rate rankings (cache first, then
 * network) into two grids, and loads page one of the fact list. Pull-to-refresh reruns loadData,
 * load-more asks for currentPage + 1, and a tab click switches rankType and reloads page one.
 * Tapping a ranked expert opens ExpertPageActivity; tapping a fact opens MuckrakingActivity with
 * the expert info and the fact as extras. The adapters are lateinit and only set in initView, so
 * the callbacks need initView to have run first.
 */
package app.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lzy.okgo.cache.CacheMode
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.evrobex.mitebex.activity.ExpertPageActivity
import com.evrobex.mitebex.activity.MuckrakingActivity
import com.evrobex.mitebex.model.ExpertRankResult
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.model.OkamiFactResult
import com.evrobex.mitebex.widgets.LoadingHeader
import app.live.adapter.MatchAdapter
import app.live.adapter.RankAdapter
import base.BaseFragment
import app.live.util.LiveApi
import app.live.util.ResultCallback
import kotlinx.android.synthetic.main.fragment_okami_fact.*

class RankFragment : BaseFragment(2131493052) {

    lateinit var winRankAdapter: RankAdapter
    lateinit var winRateRankAdapter: RankAdapter
    private lateinit var factAdapter: MatchAdapter

    private val firstPage = 1
    // currentPage moves forward only after a page's data arrives, so a failed load-more asks for
    // the same page number again.
    private var currentPage = firstPage
    private var matchType = 0
    // rankType is the selected tab's index (0 to 2) and is also sent to the fact adapter as its
    // display mode.
    private var rankType = 0

    companion object {
        fun newInstance(type: Int): RankFragment {
            return RankFragment().apply {
                // loadData reads this "type" value back as matchType.
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
        }
    }

    override fun loadData() {
        // matchType falls back to 0 when there are no arguments.
        matchType = arguments?.getInt("type") ?: 0
        LiveApi.requestCached(
            context, "api/v2.1.0/okamiFact/expertRank", linkedMapOf<String, Any>(
                "matchType" to matchType
            ), CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<ExpertRankResult>(ExpertRankResult::class.java) {

                override fun handleData(data: ExpertRankResult) {
                    if (data.data != null) {
                        val list = data.data
                        if (list != null && list.winList != null) {
                            // Each grid shows at most five entries: a list of 8 shows its first 5,
                            // and a list of 3 shows all 3.
                            winRankAdapter.setList(list.winList.subList(0, minOf(5, list.winList.size)))
                        }
                        if (list != null && list.winRateList != null) {
                            winRateRankAdapter.setList(list.winRateList.subList(0, minOf(5, list.winRateList.size)))
                        }
                    }
                }
            }, LiveApi.ApiDomain.SCORE
        )
        // The fact list loads alongside the rankings and uses the current rankType, so a refresh
        // keeps the selected tab.
        loadFactList(firstPage)
    }

    override fun initView() {
        // Tabs map to rankType 0, 1 and 2 by position; the first starts selected, which matches
        // rankType's start value of 0.
        val tabs = listOf(tvTab1, tvTab2, tvTab3)
        tabs[0]?.isSelected = true
        tabs.forEachIndexed { i, tab ->
            tab?.setOnClickListener { v -> onTabClick(tabs, i, v) }
        }

        // Five columns fit the at most five entries each ranking shows.
        rvWinRank.layoutManager = GridLayoutManager(context, 5)
        winRankAdapter = RankAdapter(null)
        rvWinRank.adapter = winRankAdapter

        rvRateRank.layoutManager = GridLayoutManager(context, 5)
        winRateRankAdapter = RankAdapter(null, true)
        rvRateRank.adapter = winRateRankAdapter

        rvFactList.layoutManager = LinearLayoutManager(context)
        factAdapter = MatchAdapter(null)
        rvFactList.adapter = factAdapter

        refreshLayout?.setRefreshHeader(LoadingHeader(requireContext()))
        // A refresh reloads both rankings and page one, while load-more fetches only the next fact
        // page.
        refreshLayout?.setOnRefreshListener(this::onRefresh)
        refreshLayout?.setOnLoadMoreListener(this::onLoadMore)
        winRankAdapter.setOnItemClickListener(rankItemListener)
        winRateRankAdapter.setOnItemClickListener(rankItemListener)
        factAdapter.setOnItemClickListener(factItemListener)
    }

    private fun onTabClick(tabs: List<TextView?>, index: Int, v: View) {
        // Clearing every tab and then selecting the clicked view leaves exactly one tab selected.
        tabs.forEach { it?.isSelected = false }
        v.isSelected = true
        rankType = index
        factAdapter.displayMode = rankType
        // The loading shown here is dismissed in loadFactList's onFinish.
        showLoading()
        loadFactList(firstPage)
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadData()
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        loadFactList(currentPage + 1)
    }

    private val rankItemListener: OnItemClickListener = OnItemClickListener { adapter, view, position ->
        if (adapter is RankAdapter) {
            val bean = adapter.data[position]
            // Entries without a uid are ignored; only the nickname, uid and avatar are copied into
            // the new bean.
            if (context != null && bean.uid != null) {
                ExpertUserInfoBean().apply {
                    nickname = bean.nickname
                    uid = bean.uid
                    avatar = bean.avatar
                }.also {
                    ExpertPageActivity.start(requireContext(), bean.uid, it)
                }
            }
        }
    }

    private val factItemListener: OnItemClickListener = OnItemClickListener { adapter, view, position ->
        factAdapter.data[position].also { fact ->
            context?.let {
                val intent = Intent(it, MuckrakingActivity::class.java)
                val userInfo = ExpertUserInfoBean()
                // If uid is not numeric, such as "12a", toLong throws; the error is printed and
                // uid stays unset, but the activity still opens.
                try {
                    userInfo.uid = fact.uid?.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                userInfo.nickname = fact.nickname
                userInfo.avatar = fact.avatar
                userInfo.nowWin = fact.nowWin
                userInfo.weekWinrate = fact.weekWinrate
                intent.putExtra("expert_user_info", userInfo)
                intent.putExtra("expert_recommend", fact)
                it.startActivity(intent)
            }
        }
    }

    private fun loadFactList(page: Int) {
        LiveApi.requestCached(context, "api/v2.1.0/okamiFact/factList", linkedMapOf<String, Any>(
            "matchType" to matchType,
            "rankType" to rankType,
            "page" to page
        ), null, object : ResultCallback<OkamiFactResult>(OkamiFactResult::class.java) {
            override fun handleData(result: OkamiFactResult) {
                // Load-more stays enabled unless data is null, so an empty list still allows
                // another load-more.
                refreshLayout.setEnableLoadMore(result.data != null)
                // Page one replaces the list; later pages append, and null data on a later page
                // leaves the list unchanged.
                if (page == firstPage) {
                    factAdapter.setList(result.data)
                } else {
                    result.data?.also {
                        factAdapter.addData(it)
                    }
                }
                currentPage = page
            }

            override fun onFinish() {
                // onFinish ends both the refresh and load-more animations and hides the loading
                // shown on a tab click.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore(true)
                dismissLoading()
            }
        }, LiveApi.ApiDomain.SCORE)
    }
}
