/*
 * A community list screen that adds a cup header above the list. initView inflates the header,
 * keeps its views in internal fields and adds it to the list adapter. loadData then requests rank
 * data, and CupDataCallback fills those views. When the request finishes the callback calls
 * reloadData, which only dismisses the loading indicator, and getRequestParams supplies fixed
 * circleId and sort values for the base list.
 */
package app.cup

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import app.home.fragment.BaseCommunityListFragment
import app.live.util.LiveApi
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataCupBeanResult
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.widgets.Cup16TopView
import net.lucode.hackware.magicindicator.MagicIndicator

class CupFragment : BaseCommunityListFragment() {
    /**
     * These fields are set in initView and read by CupDataCallback, and they stay null until
     * initView runs.
     */
    internal var statusView: MultipleStatusView? = null
    internal var topView: Cup16TopView? = null
    internal var pager: ViewPager2? = null
    internal var rankLayout: LinearLayout? = null
    internal var indicator: MagicIndicator? = null

    override fun getRequestParams(): Map<String, Any?> {
        val param = LinkedHashMap<String, Any>()
        param["circleId"] = 1003
        param["sort"] = 2
        return param;
    }


    internal fun reloadData() {
        dismissLoading()
    }


    override fun loadData() {
        val param = LinkedHashMap<String, Any>()
        // The rank request always uses this fixed league and year, with leagueId as a Long.
        param["leagueId"] = 75L
        param["year"] = "2022"
        LiveApi.instance.getRankData(
            context,
            2,
            param,
            CupDataCallback(
                this,
                HomeDataCupBeanResult::class.java
            )
        )
    }

    override fun getListType(): Int {
        return 0
    }

    override fun initView() {
        super.initView()
        val headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_cup, null, false)
        statusView = headerView.findViewById(R.id.mStatusView)
        topView = headerView.findViewById(R.id.top_view)
        rankLayout = headerView.findViewById(R.id.rankLayout)
        indicator = headerView.findViewById(R.id.indicator)
        pager = headerView.findViewById(R.id.pager)
        communityAdapter.addHeaderView(headerView)
    }

}
