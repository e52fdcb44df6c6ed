/*
 * Shows a ranking list for the league taken from the fragment arguments' team bean, and opens a
 * detail activity with the last fetched data. initView reads the arguments, attaches the adapter
 * and sets the detail click. loadData requests rank data by leagueId and, in the callback, stores
 * the response in fifaData, fills the adapter and switches the status view. fifaData is shared
 * between the callback and the click listener, so a click before any response passes null. The
 * retry listener set in the base initView calls loadData again.
 */
package app.home.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.score.adapter.RankingAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.leaguetable.FiFaUeFaActivity
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.HomeDataFifaBean
import com.evrobex.mitebex.model.HomeDataFifaBeanResult
import com.evrobex.mitebex.view.MultipleStatusView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FifaRankingFragment : BaseStatusFragment() {

    lateinit var fifaAdapter: RankingAdapter
    private var fifaData: HomeDataFifaBean? = null
    override fun initView() {
        super.initView()
        // teamBean is read here for the detail click and read again in loadData.
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        fragmentFormat = arguments?.getBoolean("HOME_DATA_FRAGMENT_FORMAT") ?: false
        fifaAdapter = RankingAdapter()
        // requireView throws if the view is not yet created, and the !! fails if the layout has no
        // recyclerView.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager =
            LinearLayoutManager(attachedContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = fifaAdapter
        requireView().findViewById<TextView>(R.id.tvDetail)!!.setOnClickListener {
            val mainIntent = Intent(attachedContext, FiFaUeFaActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("HOME_DATA_FIFA_UEFA_DATA_INFO", fifaData)
            bundle.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
            mainIntent.putExtras(bundle)
            attachedContext.startActivity(mainIntent)
        }
    }

    //首页切换赛程时 eventbus
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(msg: EventMsg) {
        if (fragmentFormat) {
            if (msg.key == "HOME_DATA_SWITCH_TIME") {
                teamBean?.let {
                    val leagueId = it.leagueId ?: ""
                    val time = msg.obj as String
                }
            }
        }

    }

    override fun loadData() {
        // Reading the arguments again means loadData does not depend on initView having set
        // teamBean.
        val teamBean: HomeDataBeanItem? = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        this.teamBean = teamBean
        // With no bean, the method returns before any request, so no callback runs and
        // dismissLoading is not called for this call.
        if (teamBean == null) {
            return
        }
        // A missing leagueId is sent as an empty string rather than left out.
        val map: MutableMap<String, Any> = LinkedHashMap<String, Any>()
        map["leagueId"] = teamBean.leagueId ?: ""
        LiveApi
            .getRankData(context, 4, map, object : ResultCallback<HomeDataFifaBeanResult>(
                HomeDataFifaBeanResult::class.java
            ) {
                override fun showErrorToast(errorCode: Int?, msg: String?) {
                    super.showErrorToast(errorCode, msg)
                    // After the error state is shown, the retry listener from the base initView
                    // can start loadData again.
                    view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                }

                override fun handleData(response: HomeDataFifaBeanResult) {
                    fifaData = response.data
                    val data = response.data
                    // The rankings go to the adapter before the null check, so a response with
                    // null data passes null here.
                    fifaAdapter.setList(data?.rankings)
                    if (data == null) {
                        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
                    } else {
                        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                    }
                }

                // The loading indicator is dismissed here instead of in handleData or
                // showErrorToast.
                override fun onFinish() {
                    dismissLoading()
                }
            })
    }
}
