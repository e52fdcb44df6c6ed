/*
 * Shows an anchor's header (name, avatar, level) above a paged list of their records, plus a
 * horizontal strip of recent results. initView reads the anchor from the arguments, binds the
 * header, and wires both lists, the click handlers and the refresh layout. loadData then makes two
 * getRecommendRecord calls: type 1 goes to AnchorHitRateCallback, and type 2 goes through
 * loadHitRates. loadHitRates is the single paging path. Refresh and the listed events reset
 * pageNum to 1, load-more increments it, and each response either replaces or appends the list.
 */
package app.home.fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.AnchorHitRateAdapter as LiveDataAdapter
import app.live.adapter.ResultBackgroundAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import base.BaseFragment
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.ExpertPageActivity
import com.evrobex.mitebex.activity.MuckrakingActivity
import com.evrobex.mitebex.model.AnchorHitRateBeanResult
import com.evrobex.mitebex.model.AnchorHitRateListBeanResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.widgets.LevelView
import com.evrobex.mitebex.widgets.LoadingHeader
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AnchorHitRateFragment : BaseFragment(R.layout.fragment_hit_rate) {
    private var anchor: RoomDetailBean.Anchor? = null

    /**
     * Adapter for the horizontal rlNearly10 strip. It is public and lateinit, so it must not be
     * touched before initView has run.
     */
    lateinit var nearly10Adapter: ResultBackgroundAdapter
    private lateinit var liveDataAdapter: LiveDataAdapter
    override fun initView() {
        // The nullable cast allows a missing argument. anchor is then null, the header gets null
        // text and image, and the header click below does nothing.
        anchor = arguments?.getSerializable("LIVE_DATA_ANCHOR_BEAN") as RoomDetailBean.Anchor?
        requireView().findViewById<TextView>(R.id.tvPlayerName)!!.text = anchor?.nickname
        requireView().findViewById<SimpleDraweeView>(R.id.sdvPlayerAvatar)!!.setImageURI(anchor?.user_img)

        //根据等级设置 等级背景
        requireView().findViewById<LevelView>(R.id.lvLevelView)!!.setLevel(anchor?.level)

        // Both adapters must exist before loadData runs, because the response handlers write into
        // them.
        liveDataAdapter = LiveDataAdapter()
        nearly10Adapter = ResultBackgroundAdapter()
        requireView().findViewById<RecyclerView>(R.id.rlNearly10)!!.layoutManager =
            LinearLayoutManager(attachedContext, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvData)!!.layoutManager =
            LinearLayoutManager(attachedContext)
        requireView().findViewById<RecyclerView>(R.id.rlNearly10)!!.adapter = nearly10Adapter
        requireView().findViewById<RecyclerView>(R.id.rvData)!!.adapter = liveDataAdapter
        liveDataAdapter.setList(arrayListOf())
        // Registers llExpertInfo inside each row for child clicks. This is separate from the
        // header listener set just below.
        liveDataAdapter.addChildClickViewIds(R.id.llExpertInfo)
        multipleStatusView = requireView().findViewById(R.id.multipleStatusView)

        // Opens the expert page with a bean prefilled from the anchor's nickname, uid and avatar.
        // It is skipped when anchor or context is null.
        requireView().findViewById<LinearLayout>(R.id.llExpertInfo)!!.setOnClickListener {
            anchor?.also { anchor ->
                val uid = anchor.uid
                context?.also {
                    ExpertPageActivity.start(it, uid, ExpertUserInfoBean().also {expertInfo->
                        expertInfo.nickname = anchor.nickname
                        expertInfo.uid = anchor.uid
                        expertInfo.avatar = anchor.user_img
                    })
                }
            }
        }
        // i1 indexes the adapter's current data, so the opened item is the row that was tapped.
        liveDataAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, i1 ->
            val data = liveDataAdapter.data[i1]
            // Context is null once the fragment is detached, and the launch is then skipped.
            val context = context;if (context !=null)
            MuckrakingActivity.start(
                context,
                data
            )
        })
        // Load-more bumps pageNum before fetching, so after page 1 two load-mores request pages 2
        // and then 3. Neither gesture shows the loading dialog.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnLoadMoreListener { pageNum++;loadHitRates(false) }

        // Refresh restarts at page 1, which makes handleData replace the list rather than append
        // to it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnRefreshListener { pageNum = 1; loadHitRates(false) }

        //设置 Header 为 LoadingHeader 样式
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.also {
            it.setRefreshHeader(LoadingHeader(attachedContext))
        }

    }

    /**
     * showLoading is true only from loadData. onFinish checks the same flag, so the dialog is
     * dismissed only by the call that showed it.
     */
    private fun loadHitRates(showLoading: Boolean) {
        if (showLoading) showLoading()
        LiveApi.instance.getRecommendRecord(attachedContext, 2, linkedMapOf<String, Any>().apply {
            // uid is sent as a string; page and limit take pageNum and pageSize as they are at
            // call time.
            put("uid", anchor?.uid.toString())
            put("page", pageNum)
            put("limit", pageSize)
        }, object : ResultCallback<AnchorHitRateListBeanResult>(AnchorHitRateListBeanResult::class.java) {
            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                // An error applies setEnableLoadMore(false) and setEnableRefresh(false), the same
                // values used when no next page or no data came back.
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(false)

            }

            override fun handleData(response: AnchorHitRateListBeanResult) {
                response.also { result ->
                    result.data?.apply {
                        // pageNum is read when the response arrives, so its value at that moment
                        // decides replace versus append.
                        if (pageNum==1){
                            liveDataAdapter.setList(data)
                        }else{
                            data?.also { liveDataAdapter.addData(it) }
                        }
                        // A missing or empty next_page_url marks the last page and switches
                        // load-more off; any other value switches it back on.
                        if (next_page_url.isNullOrEmpty()) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(true)
                        }
                    }
                    // The empty view, with its drawable and tip text, appears when this response
                    // has no data block or no items; otherwise the content is shown.
                    if (result.data?.data.isNullOrEmpty() ){
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.setmEmptyViewResId(R.drawable.bg_no_data)
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.emptyView?.findViewById<TextView>(R.id.gc_center_tips)?.text = "主播暂无发布爆料"
                    }else{
                        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                    }

                    // Pull-to-refresh stays enabled only while the server returns a data block.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(result.data != null)
                }

            }

            // Stops both the refresh and the load-more indicators, whichever gesture started the
            // request.
            override fun onFinish() {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true)
                if (showLoading) dismissLoading()
            }
        })
    }

    override fun loadData() {
        // Type 1 goes to AnchorHitRateCallback and falls back to uid "0" when there is no anchor.
        // The paged list then loads separately with the loading dialog.
        LiveApi.instance.getRecommendRecord(attachedContext, 1, linkedMapOf<String, Any>().apply {
            put("uid", anchor?.uid ?: "0")
        }, AnchorHitRateCallback(this, AnchorHitRateBeanResult::class.java))

        loadHitRates(true)
    }

    override fun clearViewCache() {
    }

    override fun needEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        when (eventMsg.key) {
            "LOGIN_ACTIVITY_LOGIN_SUCCESS" -> {
                val msg = eventMsg.obj
                // Reloads only when the login event carries an object. The list restarts from
                // page 1.
                if (msg != null) {
                    pageNum = 1
                    loadHitRates(false)
                }
            }
            "LIVE_DETAIL_FOLLOW_ANCHOR", "LIVE_DETAIL_REFRESH_DATA_LIST" -> {
                // Follow and refresh events reload from page 1 without the loading dialog.
                pageNum = 1
                loadHitRates(false)
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onStart() {
        super.onStart()
        // Sends a statistics event on every start, so each return to this fragment counts again.
        StatService.onEvent(attachedContext, "Tips", "爆料") // 事件
    }
}
