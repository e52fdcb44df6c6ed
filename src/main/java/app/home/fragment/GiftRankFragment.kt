/*
 * Shows a weekly or monthly gift ranking for the anchor passed in the fragment arguments. The
 * first load and both tab clicks go through loadRank, which picks the week or month path, sends
 * the anchor uid through a cached request, and puts the result into the adapter. The status view
 * then switches to empty, content or error. mAdapter is set in initView and read in handleData, so
 * a response must not arrive before initView has run.
 */
package app.home.fragment

import android.graphics.Typeface

import androidx.recyclerview.widget.LinearLayoutManager

import app.live.adapter.GiftRankAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback

import base.BaseFragment

import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.GiftRankBeanResult
import com.evrobex.mitebex.model.RoomDetailBean

import kotlinx.android.synthetic.main.dialogfragment_gift_rank.*

//礼物榜单
class GiftRankFragment : BaseFragment(R.layout.dialogfragment_gift_rank) {

    private lateinit var mAdapter: GiftRankAdapter
    // Read from the arguments on the first loadRank and reused for every later tab switch.
    private var anchor: RoomDetailBean.Anchor? = null

    override fun loadData() {
        loadRank(true)
    }

    override fun initView() {
        mAdapter = GiftRankAdapter()
        recyclerView.layoutManager = LinearLayoutManager(attachedContext)
        recyclerView.adapter = mAdapter
        tvWeek.setOnClickListener {
            tvWeek.setBackgroundResource(R.drawable.bg_home_gun_key)
            // Passing 0 clears the other tab's highlight background, so only the selected tab
            // shows one.
            tvMonth.setBackgroundResource(0)
            tvWeek.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvMonth.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            loadRank(true)
        }
        tvMonth.setOnClickListener {
            tvMonth.setBackgroundResource(R.drawable.bg_home_gun_key_r)
            tvWeek.setBackgroundResource(0)
            tvWeek.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tvMonth.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            loadRank(false)
        }
    }

    private fun loadRank(week: Boolean) {
        val map: MutableMap<String, Any> = mutableMapOf()
        if (anchor == null) {
            // Requires an Anchor stored under "anchor_param" in the arguments.
            anchor = arguments?.getSerializable("anchor_param") as RoomDetailBean.Anchor
        }
        map["anchorUid"] = anchor!!.uid
        // week true selects the by-week path and false the by-month path, and the map carries only
        // anchorUid.
        LiveApi.requestCached(
            attachedContext,
            if (week) "live-api/v1.3.1/rooms/getGiftRankByWeek" else "live-api/v1.3.1/rooms/getGiftRankByMonth",
            map,
            null,
            object : ResultCallback<GiftRankBeanResult>(GiftRankBeanResult::class.java) {
                override fun showErrorToast(errorCode: Int?, errorMessage: String?) {
                    super.showErrorToast(errorCode, errorMessage)
                    // A failed request shows the error state and leaves the adapter's current list
                    // in place.
                    multipleStatusView?.showError()
                }

                override fun handleData(response: GiftRankBeanResult) {
                    mAdapter.setList(response.data)
                    // The empty or content state is chosen from mAdapter.data after F has been
                    // called with this response.
                    if (mAdapter.data.isEmpty()) {
                        multipleStatusView?.showEmpty()
                    } else {
                        multipleStatusView?.showContent()
                    }
                }
            },
            LiveApi.ApiDomain.API
        )
    }
}
