/*
 * Shows the match scores for one tab, loaded through MatchScoreManager and optionally grouped
 * under date header rows, and keeps them current with partial row updates. initView reads the
 * TabItem argument, sets up the RecyclerView and wires up taps: a row tap either toggles a single
 * selection or opens the live detail screen, and a star tap follows or unfollows a match with an
 * optimistic toggle that is rolled back on error. logVisible reloads and starts a one-second timer
 * that clears score highlights, toggles the blink flag and advances running match minutes;
 * logInvisible stops it. Score pushes arrive as MatchChangedEvent and go through onScorePayloads,
 * which uses each match's index, set while the list is built, as its adapter position. Partial
 * refreshes pass a map whose integer keys tell the adapter which part of a row changed.
 */
package app.home.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.adapter.MatchScoreAdapter
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.MatchScoreManager
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.model.MatchChangedEvent
import com.evrobex.mitebex.model.MatchFollowResult
import com.evrobex.mitebex.model.MatchScoreBean
import com.evrobex.mitebex.model.QueryFollowsSuccessEvent
import com.evrobex.mitebex.model.ScorePayloadBean
import com.evrobex.mitebex.widgets.LoadingHeader
import kotlinx.android.synthetic.main.fragment_live_score.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

//比分列表
open class ScoreListFragment @JvmOverloads constructor(layoutResourceId:Int?=null):TabFragment(layoutResourceId ?: R.layout.fragment_live_score) {
    /**
     * Tab settings read from the arguments in initView: gameType picks the matches to load, and
     * isSelectAble switches the adapter into selection mode. Stays null when the fragment was
     * created without newInstance.
     */
    protected var tabItem: MatchLiveFragment.TabItem? = null
    var adapter: MatchScoreAdapter? = null
    /**
     * When true, loadMatches puts a date header row before each run of matches on the same day;
     * when false it builds a flat list of match rows.
     */
    open fun isGroupedByDate():Boolean{
        return true
    }
    /**
     * Passed as the search term to MatchScoreManager.loadScores on every load; null by default.
     */
    open protected var searchKey:String?=null
    /**
     * Text shown in the empty-state holder when a load yields no rows.
     */
    protected var emptyHint = "暂无数据"
    /**
     * Drives the one-second tick. It is created in logVisible, then cancelled and cleared in
     * logInvisible, so only one runs while the tab is shown.
     */
    public var refreshTimer: Timer?=null

    companion object{
        @JvmStatic
        fun newInstance(data:MatchLiveFragment.TabItem): ScoreListFragment {
            val scoreLiveFragment= ScoreListFragment()
            val bundle=Bundle()
            // The key must match the one initView reads back, and the TabItem travels as a
            // Serializable.
            bundle.putSerializable("game_type_param",data)
            scoreLiveFragment.arguments=bundle
            return scoreLiveFragment
        }
    }

    override fun initView() {
        arguments?.let {
            tabItem=it.getSerializable("game_type_param") as? MatchLiveFragment.TabItem
        }
        rvScoreRecyclerView?.layoutManager= LinearLayoutManager(context)
        rvScoreRecyclerView?.addItemDecoration(ItemSpacingDecoration(context, bottomRes = 2131165674, leftRes = 2131165459, rightRes = 2131165459))
        adapter=MatchScoreAdapter()
        // Selection mode changes what a row tap does in the click listener below.
        if(tabItem?.isSelectAble==true){
            adapter!!.selectMode=true
        }
        rvScoreRecyclerView?.adapter=adapter
        adapter!!.setOnItemClickListener { adapter1, view, position->
            try{
                // Only rows of type 2 carry a match, so header rows of type 1 are ignored; a
                // failed cast is caught below.
                val data=adapter1.data[position] as MatchScoreAdapter.MatchItem2
                if(data.type==2){
                    // Single selection. Tapping the selected row clears it. Tapping another row
                    // first clears every other selected match and refreshes each with key 5, then
                    // selects this one. For example, with row 3 selected, tapping row 6 refreshes
                    // row 3 and then row 6.
                    if(adapter!!.selectMode){
                        val payload=LinkedHashMap<Int,Boolean>()
                        if(data.match?.isSelected==true){
                            data.match?.isSelected=false
                        }else{
                            for(i in 0 until adapter1.itemCount){
                                val item=adapter1.getItem(i) as MatchScoreAdapter.MatchItem2
                                if(item.type==2){
                                    val match=item.match
                                    if(match?.isSelected==true){
                                        match.isSelected=false
                                        payload[5]=true
                                        adapter1.notifyItemChanged(i,payload)
                                    }
                                }
                            }
                            data.match?.isSelected=true
                        }
                        payload[5]=true
                        adapter1.notifyItemChanged(position,payload)
                    }else{
                        // Outside selection mode, a tap opens the live detail screen for this
                        // match's room and match id.
                        LiveDetailActivity.start(context,data.match?.liveInfo?.room_id,data.match?.matchId,1,data.match?.gameState)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        adapter!!.setOnItemChildClickListener { adapter1, view, position->
            when(view.id){
                R.id.star_btn -> {
                    // Following needs a logged-in user; otherwise the one-pass login flow starts
                    // and nothing changes.
                    if(UserSession.instance.hasUserInfo()){
                        (adapter1.data[position] as? MatchScoreAdapter.MatchItem2)?.match?.let{ match->
                            val isFollowed=match.isFollowed
                            // The flag is flipped and the star refreshed with key 4 before the
                            // request, so the UI responds at once. isFollowed keeps the old value
                            // for the request type and for rollback.
                            match.isFollowed=!isFollowed
                            val payload=LinkedHashMap<Int,Boolean>()
                            payload[4]=true
                            adapter1.notifyItemChanged(position,payload)
                            // Type 1 asks to follow and type 2 to unfollow, chosen from the state
                            // before the tap.
                            LiveApi.postRequest<MatchFollowResult>(context,"api/v1.4.1/fbScore/matchFollow",linkedMapOf("matchId" to match.matchId!!,"type" to (if(!isFollowed) 1 else 2)),callback = object : ResultCallback<MatchFollowResult>(MatchFollowResult::class.java){
                                override fun handleData(result: MatchFollowResult) {
                                    result.data?.followNum.let { followNum->
                                        MatchScoreManager.followedMatchIds?.let { followMatchIds->
                                            if(isFollowed){//取关
                                                followMatchIds.find { it==match.matchId }.let {
                                                    if(it!=null){
                                                        followMatchIds.remove(it)
                                                    }
                                                }
                                            }else{
                                                if(!followMatchIds.contains(match.matchId)){
                                                    followMatchIds.add(match.matchId)
                                                }
                                            }
                                        }
                                        if(isFollowed) ToastUtils.showToast(R.string.cancel_follow_success) else ToastUtils.showToast(R.string.follow_success)
                                        // Other screens learn the new follow count through this
                                        // event, and subclasses react through onFollowChanged with
                                        // the tapped position.
                                        EventBus.getDefault().post(QueryFollowsSuccessEvent(followNum))
                                        onFollowChanged(position)
                                    }
                                }

                                override fun showErrorToast(code: Int?, text: String?) {
                                    super.showErrorToast(code, text)
                                    // On failure the flag goes back to its old value and the star
                                    // row is refreshed again, undoing the optimistic toggle.
                                    match.isFollowed=isFollowed
                                    val payload=LinkedHashMap<Int,Boolean>()
                                    payload[4]=true
                                    adapter1.notifyItemChanged(position,payload)
                                }

                            },domain = LiveApi.ApiDomain.SCORE)
                        }
                    }else{
                        context?.let{
                            OnePassLoginHelper.startOnePass(it,false)
                        }
                    }
                }
            }
        }
        refreshLayout?.setOnRefreshListener {
            // Pull to refresh passes false, so no loading dialog is shown; the refresh header is
            // closed in updateList.
            loadMatches(false)
        }
        refreshLayout?.setEnableAutoLoadMore(false)
        refreshLayout?.setRefreshHeader(LoadingHeader(requireContext()))
    }

    //关注通知
    open fun onFollowChanged(position: Int){
    }


    /**
     * 使用事件总线，事件推送处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MatchChangedEvent?) {
        // Pushed scores are applied only while this tab is attached and visible; hidden tabs catch
        // up through the reload in logVisible.
        if(isAdded&&isVisibleToUser){
            onScorePayloads(event?.beans)
        }
    }


    override fun logInvisible() {
        super.logInvisible()
        // Stopping the timer when the tab is hidden ends the per-second row refreshes.
        refreshTimer?.cancel()
        refreshTimer=null
    }

    override fun logVisible() {
        super.logVisible()
        // Each time the tab becomes visible it reloads quietly and restarts the timer. An existing
        // timer is cancelled first, so two never tick together.
        loadMatches(false)
        if(refreshTimer!=null){
            refreshTimer?.cancel()
        }
        refreshTimer= Timer()
        // The task runs on the Timer's own thread, so it posts the tick onto the RecyclerView's
        // thread before touching views or adapter data. The first run comes after one second, then
        // one every second; if the view is gone the post is skipped.
        refreshTimer!!.schedule(object:TimerTask(){
            override fun run() {
                rvScoreRecyclerView?.post {
                    tick(this@ScoreListFragment)
                }
            }


            //每秒刷新可见条目的比分高亮和比赛时间
            private fun tick(fragment:ScoreListFragment){
                try {
                    val recyclerView=rvScoreRecyclerView
                    if(recyclerView!=null){
                        // Only attached child views are visited, so off-screen rows are not
                        // refreshed here.
                        for(view in recyclerView.children){
                            try{
                                // A view with no adapter position yields -1, which the range check
                                // below skips.
                                val position=rvScoreRecyclerView?.getChildAdapterPosition(view) ?: -1
                                val data=adapter?.data
                                if(data!=null&&data.size>position&&position>=0){
                                    val item=data[position]
                                    if(item.type==2){
                                        val match=item.match
                                        if(match!=null){
                                            val payload=LinkedHashMap<Int,Boolean>()
                                            // A score highlight set by onScorePayloads lasts ten
                                            // seconds. Once 10,000 ms have passed since the
                                            // change, the flag is cleared and the score part is
                                            // refreshed with key 1.
                                            if(match.isHomeScoreChanged){
                                                if(System.currentTimeMillis()-match.homeScoreChangedTime>=10*1000){
                                                    match.isHomeScoreChanged=false
                                                    payload[1]=true
                                                }
                                            }
                                            if(match.isAwayScoreChanged){
                                                if(System.currentTimeMillis()-match.awayScoreChangedTime>=10*1000){
                                                    match.isAwayScoreChanged=false
                                                    payload[1]=true
                                                }
                                            }
                                            // For gameState 1 or 3, isShowPrime flips on every
                                            // tick, so the row's prime mark alternates each
                                            // second. For any other state it is forced off, and
                                            // the row is refreshed only if the mark was on.
                                            val isHasPrime=match.gameState==1||match.gameState==3
                                            if(isHasPrime){
                                                match.isShowPrime=!match.isShowPrime
                                                payload[2]=true
                                            }else{
                                                if(match.isShowPrime){
                                                    payload[2]=true
                                                }
                                                match.isShowPrime=false
                                            }
                                            // Advances the shown minute by one once 60 seconds
                                            // have passed since parseGameTimeStamp, then resets
                                            // that stamp, so the clock keeps running between
                                            // server pushes.
                                            if((isHasPrime)&&match.gameTimeMin!=null){
                                                val curStamp=System.currentTimeMillis()
                                                if(curStamp-match.parseGameTimeStamp>=60*1000){
                                                    match.gameTimeMin=match.gameTimeMin+1
                                                    var isNum=false
                                                    if(!TextUtils.isEmpty(match.gameStateStr)){
                                                        // The state text is rewritten only when it is a
                                                        // plain signed number such as "38"; other text is
                                                        // left alone while gameTimeMin still advances.
                                                        val pattern = Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?\$")
                                                        val isNumber = pattern.matcher(match.gameStateStr).matches()
                                                        isNum=isNumber
                                                    }
                                                    if(isNum){
                                                        // For example, gameState 1 at minute 46 shows "45+"
                                                        // and gameState 3 at minute 91 shows "90+".
                                                        // gameState 1 at minute 30 falls to the last branch
                                                        // and shows "30". Once the text is "45+" or "90+" it
                                                        // no longer matches the number pattern, so later
                                                        // ticks leave it unchanged.
                                                        if(match.gameState==1&&match.gameTimeMin>45){
                                                            match.gameStateStr="45+"
                                                        }else if(match.gameState==3){
                                                            if(match.gameTimeMin>90){
                                                                match.gameStateStr="90+"
                                                            }else{
                                                                match.gameStateStr="${match.gameTimeMin}"
                                                            }
                                                        }else{
                                                            match.gameStateStr="${match.gameTimeMin}"
                                                        }
                                                    }
                                                    match.parseGameTimeStamp=curStamp
                                                    payload[2]=true
                                                }
                                            }

                                            // One notify per row carries every key set in this
                                            // tick; rows with nothing changed are not refreshed.
                                            if(!payload.isEmpty()){
                                                rvScoreRecyclerView?.post {
                                                    fragment.adapter?.notifyItemChanged(position,payload)
                                                }
                                            }
                                        }
                                    }
                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

        },1000,1000)
    }

    /**
     * Hook for subclasses to filter or reorder the loaded matches before rows are built. The
     * default returns the list unchanged, and a null or empty result leads to the empty state.
     */
    open fun toMatchBeans(list:List<MatchScoreBean>?):List<MatchScoreBean>?{
        return list
    }
    //局部刷新比分
    open fun onScorePayloads(list:List<ScorePayloadBean>?){
        // For each pushed update, scans the rows for the match row with the same non-null matchId,
        // copies every differing field and marks which parts changed: key 1 for score, half and
        // corner values, key 3 for cards and key 2 for state text. The inner scan stops at the
        // first hit, so each update touches one row.
        if(!list.isNullOrEmpty()){
            val data=adapter?.data
            if(!data.isNullOrEmpty()){
                for(it in list){
                    for(item in data){
                        val match=item.match
                        if(item.type==2){
                            val payload=LinkedHashMap<Int,Boolean>()
                            if(it.matchId!=null&&it.matchId==match?.matchId){
                                if(match==null||match.homeScore!=it.homeScore){
                                    match?.homeScore=it.homeScore
                                    // The highlight flag and time open the ten-second window that
                                    // the timer tick later closes.
                                    match?.isHomeScoreChanged=true
                                    match?.homeScoreChangedTime=System.currentTimeMillis()
                                    match?.resetTotalScore()
                                    payload[1]=true
                                }
                                if(match==null||match.awayScore!=it.awayScore){
                                    match?.awayScore=it.awayScore
                                    match?.isAwayScoreChanged=true
                                    match?.awayScoreChangedTime=System.currentTimeMillis()
                                    match?.resetTotalScore()
                                    payload[1]=true
                                }
                                if(match==null||match.homeHalfScore!=it.homeHalfScore){
                                    match?.homeHalfScore=it.homeHalfScore
                                    match?.resetHalfScore()
                                    payload[1]=true
                                }
                                if(match==null||match.awayHalfScore!=it.awayHalfScore){
                                    match?.awayHalfScore=it.awayHalfScore
                                    match?.resetHalfScore()
                                    payload[1]=true
                                }
                                if(match==null||match.homeCornerScore!=it.homeCornerNum){
                                    match?.homeCornerScore=it.homeCornerNum
                                    match?.resetCornerScore()
                                    payload[1]=true
                                }
                                if(match==null||match.awayCornerScore!=it.awayCornerNum){
                                    match?.awayCornerScore=it.awayCornerNum
                                    match?.resetCornerScore()
                                    payload[1]=true
                                }
                                if(match==null||match.homeRedCard!=it.homeRedNum){
                                    match?.homeRedCard=it.homeRedNum
                                    payload[3]=true
                                }
                                if(match==null||match.awayRedCard!=it.awayRedNum){
                                    match?.awayRedCard=it.awayRedNum
                                    payload[3]=true
                                }
                                if(match==null||match.homeYellowCard!=it.homeYellowNum){
                                    match?.homeYellowCard=it.homeYellowNum
                                    payload[3]=true
                                }
                                if(match==null||match.awayYellowCard!=it.awayYellowNum){
                                    match?.awayYellowCard=it.awayYellowNum
                                    payload[3]=true
                                }
                                // A new state text clears gameTimeMin before stateStrToTimeMin
                                // runs below.
                                if(match?.gameStateStr!=it.matchStateStr){
                                    payload[2]=true
                                    match?.gameTimeMin=null
                                }
                                // When gameState itself changes, the payload flags are cleared, so
                                // the adapter receives an empty map for this row.
                                if(match!=null&&match.gameState==it.matchState){

                                }else{
                                    payload.clear()
                                }
                                match?.gameState=it.matchState
                                match?.gameStateStr=it.matchStateStr
                                match?.stateStrToTimeMin()
                                // The refresh targets match.index, the position assigned in
                                // loadMatches, so it is valid only while the list built there is
                                // shown.
                                rvScoreRecyclerView?.post {
                                    if(match!=null){
                                        adapter?.notifyItemChanged(match.index,payload)
                                    }
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the view's thread after a load. It shows the rows or the empty hint and always ends
     * the pull-to-refresh animation.
     */
    private fun updateList(items:ArrayList<MatchScoreAdapter.MatchItem2>?){
            if (!items.isNullOrEmpty()) {
                adapter?.setList(items)
                vsEmptyContentHolder?.hide()
                rvScoreRecyclerView?.visibility = View.VISIBLE
            }else{
                vsEmptyContentHolder?.showWithIcon(emptyHint,R.drawable.ic_empty)
                rvScoreRecyclerView?.visibility = View.GONE
            }
            refreshLayout?.finishRefresh(true)
    }

    open fun loadMatches(isBindView: Boolean?){
        // null and true show the loading dialog; false, used by pull-to-refresh and logVisible,
        // loads quietly.
        if(isBindView!=false){
            showLoading()
        }
        MatchScoreManager.loadScores(requireContext(), tabItem?.gameType, searchKey, isBindView, filterLeague = true) { beans ->
            dismissLoading()
            var list:ArrayList<MatchScoreAdapter.MatchItem2>?=null
            val matches=toMatchBeans(beans)
            if(!matches.isNullOrEmpty()){
                //条目类型：1为标题，2为比赛
                val items=ArrayList<MatchScoreAdapter.MatchItem2>()
                list=items
                if(isGroupedByDate()){
                    //状态小于0的比赛单独放在最后
                    val negativeStateMatches= ArrayList<MatchScoreBean>()
                    // Header text is the match date. matchTime is in seconds, so it is multiplied
                    // by 1000 before formatting.
                    val sdf= SimpleDateFormat("- MM月dd日 -")
                    var dateStr=""
                    for(it in matches){
                        // Matches with a negative gameState skip the date grouping and are
                        // collected for a final section.
                        if(it.gameState<0){
                            negativeStateMatches.add(it)
                        }else{
                            val tmpDateStr=sdf.format(it.matchTime * 1000L)
                            // A header is added only when the date differs from the previous
                            // match's. Matches for one day therefore share a single header only if
                            // they arrive next to each other. For example, dates 1 Mar, 1 Mar and
                            // 2 Mar give the rows header, match, match, header, match, with match
                            // indices 1, 2 and 4.
                            if(!TextUtils.equals(tmpDateStr,dateStr)){
                                val timeItem=MatchScoreAdapter.MatchItem2(1)
                                timeItem.text=tmpDateStr
                                it.index=items.size
                                items.add(timeItem)
                                dateStr=tmpDateStr
                            }
                            val scoreItem=MatchScoreAdapter.MatchItem2(2)
                            scoreItem.match=it
                            // index is the position this item gets in items, which onScorePayloads
                            // uses for notifyItemChanged.
                            it.index=items.size
                            items.add(scoreItem)
                        }
                    }
                    if(negativeStateMatches.isNotEmpty()){
                        // The trailing section uses the title_unknown string as its header; the
                        // text stays unset if the fragment has no context.
                        val timeItem=MatchScoreAdapter.MatchItem2(1)
                        context?.let{
                            timeItem.text= it.resources.getString(R.string.title_unknown)
                        }
                        items.add(timeItem)
                        for(it in negativeStateMatches){
                            val scoreItem=MatchScoreAdapter.MatchItem2(2)
                            scoreItem.match=it
                            it.index=items.size
                            items.add(scoreItem)
                        }
                    }
                }else{
                    // Without grouping every row is a match, so each index equals its list
                    // position.
                    for(it in matches){
                        val scoreItem=MatchScoreAdapter.MatchItem2(2)
                        scoreItem.match=it
                        it.index=items.size
                        items.add(scoreItem)
                    }
                }
            }
            val result=list
            // Rows are built in the callback but handed to the adapter through a post, so
            // updateList runs on the view's thread; a null or empty result shows the empty state.
            rvScoreRecyclerView?.post {
                updateList(result)
            }
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()

    }

}
