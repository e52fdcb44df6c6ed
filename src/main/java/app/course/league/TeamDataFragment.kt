/*
 * Shows one team ranking list under four type tabs, with a subclass choosing basketball or
 * football and reacting to type and row changes. initView creates only the adapter for that sport,
 * labels the tabs, applies currentType, and hooks each tab to selectType plus a StatService event.
 * selectType refreshes the tab highlights and the adapter's statType through updateTypeTabs, then
 * calls onTypeChanged before it stores the new type. Taps on list rows go to onTabItemSelected
 * with the row position.
 */
package app.course.league

import androidx.recyclerview.widget.LinearLayoutManager
import app.score.adapter.BestBkRankAdapter
import app.score.adapter.PlayerRankAdapter
import base.BaseFragment
import com.baidu.mobstat.StatService
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataBeanItem
import kotlinx.android.synthetic.main.fragment_team_data.*

abstract class TeamDataFragment: BaseFragment(R.layout.fragment_team_data) {

    protected var teamBean: HomeDataBeanItem? = null
    // Tab number from 1 to 4 that selectType last applied. It starts at 1, so the first tab is
    // active before any tap.
    var currentType = 1

    // 由子类判断是篮球还是足球
    abstract fun isBkTeam(): Boolean
    abstract fun onTypeChanged(type: Int)
    abstract fun onTabItemSelected(position: Int)

    // Re-selecting the current type returns early. onTypeChanged runs while currentType still
    // holds the old value, so a subclass can compare the old and new types.
    fun selectType(type: Int) {
        if (type == currentType) return
        updateTypeTabs(type)
        onTypeChanged(type)
        currentType = type
    }

    // Only the adapter matching isBkTeam() is created in initView, and touching the other throws
    // UninitializedPropertyAccessException. isBkTeam must therefore give the same answer every
    // time.
    lateinit var fbAdapter: PlayerRankAdapter
    lateinit var bkAdapter: BestBkRankAdapter

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(attachedContext)

        if (isBkTeam()) {
            bkAdapter = BestBkRankAdapter()
            recyclerView.adapter = bkAdapter
            bkAdapter.setOnItemClickListener { _, _, pos ->
               onTabItemSelected(pos)
            }
        } else {
            fbAdapter = PlayerRankAdapter()
            recyclerView.adapter = fbAdapter
            fbAdapter.setOnItemClickListener { _, _, pos ->
               onTabItemSelected(pos)
            }
        }
        tvType1.isSelected = true

        // 百度统计事件
        var clickTypeName = ""
        var clickTypeTeam = ""

        if (isBkTeam()) {
            tvType1.text = getString(2131821018)
            // Both sports use the same string for the second tab.
            tvType2.text = getString(2131821362)
            tvType3.text = getString(2131821005)
            tvType4.text = getString(2131821380)

            clickTypeName = "BestBkTeam"
            clickTypeTeam = "资料库-篮球最佳球队"
        } else {
            tvType1.text = getString(2131820650)
            tvType2.text = getString(2131821362)
            tvType3.text = getString(2131820970)
            tvType4.text = getString(2131820962)

            clickTypeName = "BestFbTeam"
            clickTypeTeam = "资料库-足球最佳球队"
        }

        multipleStatusView?.setOnRetryClickListener {
            loadData()
        }

        // This must run after the adapter is created above, since it writes statType on that
        // adapter.
        updateTypeTabs(currentType)

        // One map is shared by the four listeners. Each click clears it, so only the tapped tab's
        // text is sent under 类型.
        val eventParamsMap = mutableMapOf<String, String>()
        tvType1.setOnClickListener {
            // The event is sent even when selectType returned early, so tapping the active tab
            // still counts once.
            selectType(1)
            eventParamsMap.clear()
            eventParamsMap["类型"] = tvType1.text.toString()
            StatService.onEvent(context,
                clickTypeName,
                clickTypeTeam,
                1,
                eventParamsMap)
        }
        tvType2.setOnClickListener {
            selectType(2)
            eventParamsMap.clear()
            eventParamsMap["类型"] = tvType2.text.toString()
            StatService.onEvent(context,
                    clickTypeName,
                    clickTypeTeam,
                    1,
                    eventParamsMap)
        }
        tvType3.setOnClickListener {
            selectType(3)
            eventParamsMap.clear()
            eventParamsMap["类型"] = tvType3.text.toString()
            StatService.onEvent(context,
                    clickTypeName,
                    clickTypeTeam,
                    1,
                    eventParamsMap)
        }

        tvType4.setOnClickListener {
            selectType(4)
            eventParamsMap.clear()
            eventParamsMap["类型"] = tvType4.text.toString()
            StatService.onEvent(context,
                    clickTypeName,
                    clickTypeTeam,
                    1,
                    eventParamsMap)
        }
    }

    fun updateTypeTabs(type: Int) {

        // The tab number maps to statType. Football keeps it as is, while basketball swaps 2 and
        // 3, so tab 2 gives statType 3 and tab 3 gives statType 2. A value outside 1 to 4 matches
        // no branch and changes nothing.
        when (type) {
            1 -> {
                tvType1.isSelected = true
                tvType2.isSelected = false
                tvType3.isSelected = false
                tvType4.isSelected = false
                if (isBkTeam()) {
                    bkAdapter.statType = 1
                    bkAdapter.notifyDataSetChanged()
                } else {
                    fbAdapter.statType = 1
                    fbAdapter.notifyDataSetChanged()
                }
            }
            2 -> {
                tvType1.isSelected = false
                tvType2.isSelected = true
                tvType3.isSelected = false
                tvType4.isSelected = false
                if (isBkTeam()) {
                    bkAdapter.statType = 3
                    bkAdapter.notifyDataSetChanged()
                } else {
                    fbAdapter.statType = 2
                    fbAdapter.notifyDataSetChanged()
                }
            }
            3 -> {
                tvType1.isSelected = false
                tvType2.isSelected = false
                tvType3.isSelected = true
                tvType4.isSelected = false
                if (isBkTeam()) {
                    bkAdapter.statType = 2
                    bkAdapter.notifyDataSetChanged()
                } else {
                    fbAdapter.statType = 3
                    fbAdapter.notifyDataSetChanged()
                }
            }
            4 -> {
                tvType1.isSelected = false
                tvType2.isSelected = false
                tvType3.isSelected = false
                tvType4.isSelected = true
                if (isBkTeam()) {
                    bkAdapter.statType = 4
                    bkAdapter.notifyDataSetChanged()
                } else {
                    fbAdapter.statType = 4
                    fbAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
