/*
 * Shows a match prediction panel with two tabs: open predictions for the current match and the
 * user's paged prediction history. initView reads the room and match arguments, wires both
 * adapters to one RecyclerView, loads the prediction list and builds a countdown timer that
 * redraws rows while the panel is visible. loadData(1) rebuilds predictItems, the list whose
 * indices the timer and click handler use as adapter positions, and restarts the timer.
 * loadData(2) pages the history using the page field, which the refresh and load-more listeners
 * set. Tapping an open option opens ProphesyIntegralDialog, whose callback writes the new balance
 * and chosen option back into this fragment.
 */
package app.home.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.HtmlActivity
import com.evrobex.mitebex.activity.ProphesyRankActivity
import com.evrobex.mitebex.activity.competitiondetails.LiveDetailProphesyActivity
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.DataBtnVisibleChanged
import com.evrobex.mitebex.model.ProphesyListBeanResult
import com.evrobex.mitebex.model.ProphesyLogBeanResult
import com.evrobex.mitebex.model.ProphesyRuleResult
import com.evrobex.mitebex.view.MultipleStatusView

import app.live.adapter.ProphesyListAdapter
import app.live.adapter.ProphesyListAdapter.ProphesyMultiItem
import app.live.adapter.ProphesyLogAdapter
import app.ui.dialog.ProphesyIntegralDialog
import app.live.util.LiveApi
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.live.util.ResultCallback
import base.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

class ProphesyFragment : BaseFragment(R.layout.fragment_prophesy) {
    private var adapter: ProphesyListAdapter? = null
    private var logAdapter: ProphesyLogAdapter? = null
    /**
     * User's point balance, set from userPoints on each list load and from the dialog callback,
     * then passed to the dialog as PROPHESY_INTEGRAL.
     */
    private var integral = 0
    private var countDownTimer: CountDownTimer? = null
    private var roomId: Long = 0
    private var matchId: Long = 0
    private var matchType: Int = 0
    /**
     * Stake options from ruleConf.pointsConf, null when ruleConf is missing; cast to ArrayList
     * when bundled for the dialog.
     */
    private var pointsConfig: List<String>? = null
    /**
     * Shared by the adapter, the timer and the click listener, which all treat an index here as an
     * adapter position; cleared and refilled on every list load.
     */
    private val predictItems = mutableListOf<ProphesyMultiItem>()
    /**
     * Minimum stake, replaced by ruleConf.minPoints when the server sends it and otherwise kept at
     * 10.
     */
    private var minPlayPoints = 10
    /**
     * History page number: 1 makes the next history result replace the log, any higher value makes
     * it append. Refresh resets it and load-more increments it.
     */
    private var page = 1

    override fun initView() {
        // Keys match those written by newInstance; a missing argument reads as 0.
        roomId = arguments?.getLong("prophesy_room_id") ?: 0
        matchId = arguments?.getLong("prophesy_match_id") ?: 0
        matchType = arguments?.getInt("prophesy_match_type") ?: 0
        // Refresh and load-more stay off because the predictions tab starts selected; only the
        // history tab turns them on.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)
            ?.setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)
            ?.setEnableRefresh(false)

        // tvLeft is the predictions tab and tvRight the history tab; selection state drives their
        // look.
        requireView().findViewById<TextView>(R.id.tvLeft)!!.isSelected = true
        requireView().findViewById<TextView>(R.id.tvRight)!!.isSelected = false
        adapter = ProphesyListAdapter()
        logAdapter = ProphesyLogAdapter()
        val footerView: View = View.inflate(context, R.layout.layout_prophesy_item_footer, null)
        // Replace the first footer view if the footer layout already has one, otherwise add it
        val footerLayout: LinearLayout? = adapter!!.footerLayout
        // With no footer layout, or an empty one, the footer is added at index 0; otherwise the
        // view at index 0 is swapped for the new one.
        if (footerLayout == null || footerLayout.getChildCount() <= 0) {
            adapter!!.addFooterView(footerView, 0, LinearLayout.VERTICAL)
        } else {
            footerLayout.removeViewAt(0)
            footerLayout.addView(footerView, 0)
        }
        requireView().findViewById<RecyclerView>(R.id.rvProphesy)!!.layoutManager =
            LinearLayoutManager(attachedContext)
        requireView().findViewById<RecyclerView>(R.id.rvProphesy)!!.adapter = adapter
        // Only the prediction list loads here; history is fetched the first time its tab is opened
        // with no items.
        loadData(1)

        // Runs for 864000 ms (14.4 minutes) with a 1 ms interval, so ticks come as fast as the
        // main thread delivers them; after that, ticks stop until start is called again from
        // onStart or loadData(1).
        countDownTimer = object : CountDownTimer(864000L, 1L) {
            override fun onTick(millisUntilFinished: Long) {
                // Converted to seconds with the server offset applied, because offTime is compared
                // in seconds.
                val nowTime = (System.currentTimeMillis() + LiveApi.serverTimeOffset) / 1000
                predictItems.forEachIndexed { index, item ->
                    if (item.data.yesNum != 0 && nowTime <= (item.data.offTime ?: 0L)) return@forEachIndexed
                    adapter?.notifyItemChanged(index)
                }
            }

            override fun onFinish() {
                countDownTimer?.cancel()
            }
        }

        // Inside LiveDetailProphesyActivity the close button is hidden. Elsewhere it hides the
        // panel, stops the timer and posts DataBtnVisibleChanged(true) on EventBus.
        if (context is LiveDetailProphesyActivity) {
            requireView().findViewById<ImageView>(R.id.ivCloseView)!!.visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.ivCloseView)!!.setOnClickListener {
                // The exit animation is set before visibility becomes GONE.
                requireView().findViewById<RelativeLayout>(R.id.rl_prophesy_main)!!.animation = AnimationUtils.loadAnimation(attachedContext, R.anim.bottom_out)
                requireView().findViewById<RelativeLayout>(R.id.rl_prophesy_main)!!.visibility = View.GONE
                countDownTimer?.cancel()
                EventBus.getDefault().post(DataBtnVisibleChanged(true))
            }
        }

        requireView().findViewById<TextView>(R.id.tvRank)!!.setOnClickListener(View.OnClickListener {
            AnkoInternals.internalStartActivity(
                attachedContext,
                ProphesyRankActivity::class.java,
                arrayOf()
            )
        })
        requireView().findViewById<TextView>(R.id.tvHelp)!!.setOnClickListener(View.OnClickListener {
            // Request type 5 with no parameters; the returned rule is passed to HtmlActivity as
            // its third argument.
            val params: MutableMap<String, Any> = LinkedHashMap()
            LiveApi.getMatchPredict(
                attachedContext,
                5,
                params,
                object : ResultCallback<BaseResult>(
                    ProphesyRuleResult::class.java
                ) {
                    override fun handleData(result: BaseResult) {
                        result as ProphesyRuleResult
                        HtmlActivity.start(
                            attachedContext,
                            "",
                            result.data?.rule
                        )
                    }
                })
        })
        // Swaps the predictions adapter back in and turns paging off. The status view follows
        // whatever data is already held, without a reload.
        requireView().findViewById<TextView>(R.id.tvLeft)!!.setOnClickListener(View.OnClickListener {
            requireView().findViewById<RecyclerView>(R.id.rvProphesy)!!.adapter = adapter
            requireView().findViewById<TextView>(R.id.tvLeft)!!.isSelected = true
            requireView().findViewById<TextView>(R.id.tvRight)!!.isSelected = false
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)!!
                .setEnableLoadMore(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)!!
                .setEnableRefresh(false)
            val isEmpty = adapter?.data.isNullOrEmpty()
            val multipleStatusView =
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
            if (multipleStatusView != null) {
                if (isEmpty) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                }
            }
        })
        // Swaps in the history adapter and enables refresh and load-more, then shows content or
        // empty from the items already loaded.
        requireView().findViewById<TextView>(R.id.tvRight)!!.setOnClickListener(View.OnClickListener {
            requireView().findViewById<RecyclerView>(R.id.rvProphesy)!!.adapter = logAdapter
            requireView().findViewById<TextView>(R.id.tvLeft)!!.isSelected = false
            requireView().findViewById<TextView>(R.id.tvRight)!!.isSelected = true
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)!!
                .setEnableLoadMore(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)!!
                .setEnableRefresh(true)
            val dataIsEmpty = logAdapter?.data.isNullOrEmpty()
            if (!dataIsEmpty) {
                val multipleStatusView =
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                multipleStatusView?.showContent()
            } else {
                val multipleStatusView =
                    requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)
                multipleStatusView?.showEmpty()
            }
            // Fetches only when the log adapter's list exists and is empty, so returning to this
            // tab after a load does not refetch.
            if (logAdapter?.data?.isEmpty() == true) {
                loadData(2)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)!!
            .setOnLoadMoreListener {
                // Incremented before loading, so handleData sees page above 1 and appends.
                page++
                loadData(2)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)!!
            .setOnRefreshListener {
                // Reset to 1 so the result replaces the log instead of appending.
                page = 1
                loadData(2)
            }
        // The position indexes predictItems directly, so it must match the adapter's data order.
        adapter?.setOnItemChildClickListener { _, view, position ->
            val dataBean = predictItems[position].data

            // 判断是否竞猜结束到结束时间
            val nowTime = (System.currentTimeMillis() + LiveApi.serverTimeOffset) / 1000
            // The dialog opens only when yesNum and optionNum are both 0 and the server-adjusted
            // time is before offTime. Example: optionNum 2 (already chosen) or now equal to
            // offTime ignores the tap.
            if ((dataBean.yesNum == 0 && dataBean.optionNum == 0) && ((nowTime < (dataBean.offTime ?: 0L)))) {
                // Maps the tapped container to an option index: second four-option container 3,
                // four-option container 2, three-option container 1, second two-option container 2
                // when optionData has three entries, else 1; any other view gives 0.
                var playPos = when (view.id) {
                    R.id.layout_four_prophesy_option_container_2 -> 3
                    R.id.layout_three_prophesy_option_container -> 1
                    R.id.layout_four_prophesy_option_container -> 2
                    R.id.layout_prophesy_option_container_2 -> if (dataBean.optionData?.size == 3) 2 else 1
                    else -> 0
                }
                val dialog = ProphesyIntegralDialog()
                val bundle = Bundle()
                bundle.putInt("PROPHESY_INTEGRAL", integral)
                bundle.putInt("PROPHESY_PLAY_MIN_INTEGRAL", minPlayPoints)
                bundle.putInt("PROPHESY_PLAY_POSITION", playPos)
                bundle.putLong("ANCHOR_ROOM_ID", roomId)
                // Team names are forwarded only when they were given to newInstance.
                val homeTeamName = arguments?.getString("prophesy_home_team_name")
                val awayTeamName = arguments?.getString("prophesy_away_team_name")
                if (homeTeamName != null) bundle.putString("prophesy_home_team_name", homeTeamName)
                if (awayTeamName != null) bundle.putString("prophesy_away_team_name", awayTeamName)
                bundle.putParcelable("PROPHESY_PLAY_ITEM_BEAN", dataBean)
                bundle.putStringArrayList("PROPHESY_PLAY_CONFIG", pointsConfig as ArrayList<String>?)
                dialog.arguments = bundle
                // points is shown as text and parsed with toInt, which throws if it is not an
                // integer. optionNum is written onto the same bean held in predictItems, so
                // redraws see the choice and later taps on this item fail the optionNum check.
                dialog.listener =
                    ProphesyIntegralDialog.OnPointsUpdatedListener { optionNum, points ->
                        requireView().findViewById<TextView>(R.id.tvIntegral)!!.text = points
                        integral = points.toInt()
                        dataBean.optionNum = optionNum
                        adapter?.notifyDataSetChanged()
                    }
                dialog.show(childFragmentManager, "LiveDetailActivityProphesy")
            }
        }
    }

    /**
     * CountDownTimer.start restarts from the full duration, so each return to the foreground
     * begins a fresh 864000 ms run; onStop cancels it.
     */
    override fun onStart() {
        super.onStart()
        countDownTimer?.start()
    }

    override fun onStop() {
        super.onStop()
        countDownTimer?.cancel()
    }

    /**
     * 1 loads the prediction list; any other value loads the history page held in page.
     */
    fun loadData(isPlay: Int) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        if (isPlay == 1) {
            // 预测
            params["matchId"] = matchId
            params["matchType"] = matchType
            LiveApi.getMatchPredict(
                attachedContext,
                1,
                params,
                object : ResultCallback<BaseResult>(
                    ProphesyListBeanResult::class.java
                ) {
                    override fun handleData(result: BaseResult) {
                        result as ProphesyListBeanResult
                        var msg = result.data.givePointsMsg
                        if (!msg.isNullOrEmpty() && !TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(msg)
                        }
                        // A null userPoints sets the balance to 0 but leaves tvIntegral showing
                        // its old text.
                        integral = result.data.userPoints?.toInt() ?: 0
                        minPlayPoints = if (result.data.ruleConf != null && result.data.ruleConf!!.minPoints != null) result.data.ruleConf!!.minPoints!!.toInt() else 10
                        pointsConfig = result.data.ruleConf?.pointsConf
                        result.data.userPoints?.let { view?.findViewById<TextView>(R.id.tvIntegral)?.text = it.toString() }
                        predictItems.clear()
                        // Each prediction is wrapped with its optionType as the row type, 0 when
                        // null.
                        result.data.predictLists?.forEach { item ->
                            val multiItem = ProphesyMultiItem(item.optionType ?: 0, item)
                            predictItems.add(multiItem)
                        }
                        adapter?.setNewData(predictItems)

                        // 启动计时器刷新竞猜时间
                        countDownTimer?.start()

                        val isEmpty = predictItems.isEmpty()
                        val multipleStatusView =
                            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        if (isEmpty) multipleStatusView?.showEmpty() else multipleStatusView?.showContent()
                    }

                    // Shows the error state after the base callback's own error handling.
                    override fun showErrorToast(code: Int?, msg: String?) {
                        super.showErrorToast(code, msg)
                        val multipleStatusView =
                            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        multipleStatusView?.showError()
                    }
                })
        } else {
            // 预测日志
            params["uid"] = UserSession.instance.getUserInfo()?.uid ?: ""
            // Twenty records per page; page comes from the field, not from an argument.
            params["page"] = page
            params["limit"] = 20
            LiveApi.getMatchPredict(
                attachedContext,
                2,
                params,
                object : ResultCallback<BaseResult>(
                    ProphesyLogBeanResult::class.java
                ) {
                    override fun handleData(result: BaseResult) {
                        result as ProphesyLogBeanResult
                        // Page 1 replaces the log with this result, possibly null; later pages
                        // append only non-null lists.
                        if (page == 1) logAdapter?.setNewData(result.data?.data) else {
                            result.data?.data?.let {
                                logAdapter?.addData(
                                    it
                                )
                            }
                        }
                        // Load-more stays enabled only while the server reports a next page URL.
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)
                            ?.setEnableLoadMore(result.data?.next_page_url != null)

                        // Emptiness is judged on the whole log, so an empty later page still shows
                        // content.
                        val dataIsEmpty = (logAdapter?.data.isNullOrEmpty())
                        val multipleStatusView =
                            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        if (dataIsEmpty) multipleStatusView?.showEmpty() else multipleStatusView?.showContent()
                    }

                    override fun showErrorToast(code: Int?, msg: String?) {
                        super.showErrorToast(code, msg)
                        val multipleStatusView =
                            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                        multipleStatusView?.showError()
                    }

                    // Ends the refresh indicator, and the load-more indicator only when this
                    // request was for page 2 or higher.
                    override fun onFinish() {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)
                            ?.finishRefresh()
                        if (page > 1) view?.findViewById<SmartRefreshLayout>(R.id.refreshLayoutProphesy)
                            ?.finishLoadMore(true)
                    }
                })
        }
    }

    /**
     * Only calls super; the timer is stopped in onStop.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            roomId: Long?,
            matchId: Long?,
            matchType: Int?,
            homeTeamName: String?,
            awayTeamName: String?
        ): ProphesyFragment {
            // Null parameters are left out of the bundle, so initView reads 0 for the ids and type
            // and the dialog receives no team names.
            val args = Bundle()
            val fragment = ProphesyFragment()
            if (roomId != null) args.putLong("prophesy_room_id", roomId)
            if (matchId != null) args.putLong("prophesy_match_id", matchId)
            if (matchType != null) args.putInt("prophesy_match_type", matchType)
            if (homeTeamName != null) args.putString("prophesy_home_team_name", homeTeamName)
            if (awayTeamName != null) args.putString("prophesy_away_team_name", awayTeamName)
            fragment.arguments = args
            return fragment
        }

        /**
         * Returns the same key newInstance writes and initView reads for the match id.
         */
        @JvmStatic
        fun getMatchIdKey(): String {
            return "prophesy_match_id"
        }

        /**
         * Returns the same key newInstance writes and initView reads for the match type.
         */
        @JvmStatic
        fun getMatchTypeKey(): String {
            return "prophesy_match_type"
        }
    }
}
