/*
 * Shows how one match's odds changed, with a list of companies on the left and the selected
 * company's odds history on the right. onCreate reads the match, sport and company type from the
 * intent, sets the header labels and starts loadIndexData, while initView builds both lists.
 * loadIndexData picks the endpoint and callback from companyType. Results come back through
 * handleDetailResult (OddAdapter) or handleEuroResult (OddEuroAdapter), and both also fill the
 * shared left CompanyAdapter. companyId holds the current company and changes on taps, so
 * pull-to-refresh reloads whichever company is selected.
 */
package com.evrobex.mitebex.activity.competitiondetails

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.util.LiveApi
import app.anchor.detail.BaseActivity
import index.detail.callback.FbIndexDetailCallback
import index.detail.callback.FbIndexEuroDetailCallback
import app.competition.adapter.CompanyAdapter
import app.competition.adapter.OddAdapter
import app.competition.adapter.OddEuroAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.cache.CacheMode
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.FbIndexDetailResultBean
import com.evrobex.mitebex.model.FbIndexEuroDetailResultBean
import com.evrobex.mitebex.widgets.SettingBackgroundView
import com.evrobex.mitebex.widgets.StateView

class IndexDetailActivity : BaseActivity()  {
    lateinit var rightAdapter: OddAdapter
    lateinit var rightEuroAdapter: OddEuroAdapter
    lateinit var leftAdapter: CompanyAdapter
    var gameId:Long = 0
    /**
     * Views already found by getViewById, keyed by resource id.
     */
    var viewCache:MutableMap<Int,View> = LinkedHashMap()
    /**
     * 0 selects the Euro endpoint and adapter; 1 and 2 use the other endpoint and are sent as the
     * type parameter.
     */
    var companyType:Int = 1
    var companyId:String = "0"
    var gameType:Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index_detail)
        val indexTitle = intent.getStringExtra("INDEX_DETAIL_TITLE")
        val sbvTitle = getViewById(R.id.sbvTitle) as SettingBackgroundView
        sbvTitle.setTitle("${indexTitle}指数变化")

        gameType = intent.getIntExtra("COMMON_GAME_TYPE",1)
        companyType = intent.getIntExtra("INDEX_DETAIL_COMPANY_TYPE",1)
        // Because the extra is wrapped in a string template, a missing extra becomes the text
        // "null" rather than a Kotlin null.
        companyId = "${intent.getStringExtra("INDEX_DETAIL_COMPANY_ID")}"
        gameId = intent.getLongExtra("COMMON_GAME_ID",0)
        // Built here because it depends on gameType and companyType; only handleEuroResult puts it
        // on the right list.
        rightEuroAdapter = OddEuroAdapter(hidePing = gameType==2 && companyType==0)
        loadIndexData(gameId, companyId)
        val tvHandicap = getViewById(R.id.tvHandicap) as TextView
        // Uses the same condition as hidePing above, so the header column and the adapter's column
        // are hidden together.
        tvHandicap.visibility =  if (gameType == 2 && companyType == 0) View.GONE else View.VISIBLE
        when (companyType) {
            0 -> {
                (getViewById(R.id.tvHome) as TextView).text = "主胜"
                (getViewById(R.id.tvHandicap) as TextView).text = "和局"
                (getViewById(R.id.tvAway) as TextView).text = "客胜"
            }
            1 -> {
                (getViewById(R.id.tvHome) as TextView).text = "主队"
                (getViewById(R.id.tvHandicap) as TextView).text = "让球"
                (getViewById(R.id.tvAway) as TextView).text = "客队"
            }
            2 -> {
                (getViewById(R.id.tvHome) as TextView).text = "大球"
                (getViewById(R.id.tvHandicap) as TextView).text = "大小"
                (getViewById(R.id.tvAway) as TextView).text = "小球"
            }
        }
        val refresh = getViewById(R.id.refreshLayout) as SmartRefreshLayout
        refresh.setOnRefreshListener(::onRefresh)
    }
    private fun onRefresh(it: RefreshLayout) {
        // Bypasses the cache so a pull always fetches fresh odds; isRefresh stays false, so the
        // company list is replaced as well.
        loadIndexData(gameId, companyId, noCache = true)
    }

    private fun onCompanyClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        leftAdapter.selectedPosition = position
        leftAdapter.notifyDataSetChanged()
        companyId = "${leftAdapter.data[position].company_id}"
        // Passing isRefresh as true makes the result handlers keep the current company list and
        // replace only the odds.
        loadIndexData(gameId, companyId, isRefresh = true)
    }

    override fun initView() {
        (getViewById(R.id.recycleLeft) as RecyclerView).run {
            layoutManager = LinearLayoutManager(getContext())
        }
        (getViewById(R.id.recycleRight) as RecyclerView).run {
            layoutManager = LinearLayoutManager(getContext())
        }
        leftAdapter = CompanyAdapter()
        rightAdapter = OddAdapter()
        (getViewById(R.id.recycleLeft) as RecyclerView).run {
            adapter = leftAdapter
        }
        (getViewById(R.id.recycleRight) as RecyclerView).run {
            adapter = rightAdapter
        }
        leftAdapter.setOnItemClickListener(::onCompanyClick)
        (getViewById(R.id.vsEmptyContentHolder) as StateView?)?.onStateChangedListener = { show ->
            val visibility = if (show) View.GONE else View.VISIBLE
            (getViewById(R.id.llTitle) as LinearLayout?)?.visibility = visibility
            (getViewById(R.id.ll_content) as LinearLayout?)?.visibility = visibility
        }
    }

    private fun loadIndexData(gameId:Long, code:String, isRefresh:Boolean=false, noCache:Boolean=false){
        val callback = FbIndexDetailCallback(this, isRefresh, FbIndexDetailResultBean::class.java)
        val euroCallback = FbIndexEuroDetailCallback(this, isRefresh, FbIndexEuroDetailResultBean::class.java)
        LiveApi.instance.run {
            val isFootball = gameType==1
            // companyType 0 is parsed as Euro odds, and any other value uses the other callback.
            val tempCallback = if (companyType==0) euroCallback else callback
            val url:String
            val p:HashMap<String,Any> = linkedMapOf("gameId" to gameId,"companyId" to code)
            // For example, gameType 2 with companyType 2 requests api/v1/bkdata/gameOddsHistory
            // with gameId, companyId and type=2, while companyType 0 requests
            // api/v1/bkdata/gameOddsEuroHistory without type.
            if(companyType!=1 && companyType!=2){
                url = "api/v1/${if(isFootball) "fbdata" else "bkdata"}/gameOddsEuroHistory"
            }else{
                p["type"] = companyType
                url = "api/v1/${if(isFootball) "fbdata" else "bkdata"}/gameOddsHistory"
            }
            // Pull-to-refresh uses NO_CACHE; other loads use IF_NONE_CACHE_REQUEST, which serves a
            // cached entry if one exists and otherwise goes to the network.
            executeGet(getContext(), url , p,
                if(noCache) CacheMode.NO_CACHE else CacheMode.IF_NONE_CACHE_REQUEST ,
                60000L, tempCallback, LiveApi.ApiDomain.SCORE, null)
        }
    }

    fun handleDetailResult(fbIndexDetailResultBean: FbIndexDetailResultBean,isRefresh: Boolean) {
        val result = fbIndexDetailResultBean
        if(result.data!=null){
            if(!isRefresh){
                leftAdapter.setList(result.data!!.company)
                // indexOfFirst gives -1 when companyId is not in the list, and that -1 is still
                // set as the selection; index is null only when company itself is null.
                val index = result.data!!.company?.indexOfFirst {
                    it.company_id == companyId
                }
                if(index!=null){
                    leftAdapter.selectedPosition = index
                    leftAdapter.notifyDataSetChanged()
                }
            }
            rightAdapter.setList(result.data?.odds)
            (getViewById(R.id.recycleRight) as RecyclerView).run {
                adapter = rightAdapter
            }
        }
    }
    /**
     * Mirrors handleDetailResult for Euro odds, switching the right list from the OddAdapter set
     * in initView to rightEuroAdapter.
     */
    fun handleEuroResult(fbIndexDetailResultBean: FbIndexEuroDetailResultBean,isRefresh: Boolean) {
        val result = fbIndexDetailResultBean
        if(result.data!=null){
            if(!isRefresh){
                leftAdapter.setList(result.data!!.company)
                val index = result.data!!.company?.indexOfFirst {
                    it.company_id == companyId
                }
                if(index!=null){
                    leftAdapter.selectedPosition = index
                    leftAdapter.notifyDataSetChanged()
                }
            }
            rightEuroAdapter.setList(result.data?.odds)
            (getViewById(R.id.recycleRight) as RecyclerView).run {
                adapter = rightEuroAdapter
            }
        }
    }

    fun getViewById(id: Int): View? {
        // Returns a cached view when there is one; otherwise it looks the view up and caches it
        // only if found, so a missing id is searched again on every call.
        var view: View? = viewCache[id]
        if (view != null) {
            return view
        }
        view = findViewById(id)
        if (view == null) {
            return null
        }
        viewCache[id] = view
        return view
    }
}
