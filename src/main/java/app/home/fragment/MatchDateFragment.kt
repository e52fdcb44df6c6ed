/*
 * Shows matches for one date, chosen from a strip of date tabs or from a calendar dialog.
 * buildDateTitles fills dateTitles, and DateTitleAdapter draws those titles in the navigator. A
 * tab click or a calendar pick goes through selectDate, which stores the date in searchKey, clears
 * that date's cached league filter and reloads matches. The calendar handler edits dateTitles in
 * place and then sets a new adapter so the strip redraws. initView must run first, since navigator
 * is lateinit and the calendar, the tab clicks and logVisible all use it.
 */
package app.home.fragment

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.widgets.DatePagerTitleView
import com.evrobex.mitebex.widgets.LinePagerIndicator
import app.ui.dialog.CalendarDialog
import net.lucode.hackware.magicindicator.buildins.UIUtil
import app.live.util.MatchScoreManager
import java.text.SimpleDateFormat
import java.util.Date
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

@Suppress("UNCHECKED_CAST")
open class MatchDateFragment : ScoreListFragment(R.layout.fragment_bet_match_date) {
    /**
     * Shared by the builder, the calendar handler and logVisible. buildDateTitles replaces the
     * list, while the calendar handler changes it in place.
     */
    protected var dateTitles: MutableList<Title> = arrayListOf()

    override fun isGroupedByDate(): Boolean = false

    lateinit var navigator: CommonNavigator
        private set

    /**
     * The dialog gets the current searchKey and whether the tab's game type is 3.
     */
    private fun showCalendarDialog(tab: MatchLiveFragment.TabItem, view: View) {
        CalendarDialog(attachedContext, tab.gameType == 3, searchKey).apply {
            listener = (object : CalendarDialog.DateSelectListener {
                override fun onDateSelected(calendar: Calendar?) {
                    // A null pick returns at once and leaves the strip and the list as they were.
                    val targetDate = calendar?.timeInMillis ?: return
                    val targetFullDate = MatchScoreManager.dateFormat.format(targetDate)
                    // Matches load for the picked date before the strip is updated.
                    selectDate(targetFullDate)

                    var selected = false
                    // If a tab already holds the picked date, the indicator simply moves to it.
                    for (index in dateTitles.indices) {
                        if (dateTitles[index].fullDate == targetFullDate) {
                            navigator.onPageSelected(index)
                            selected = true
                            break
                        }
                    }

                    val sdfWeek = SimpleDateFormat("EEE")
                    val sdfDate = SimpleDateFormat("MM-dd")
                    val weekStr = sdfWeek.format(targetDate)
                    val dateStr = sdfDate.format(targetDate)
                    // A date outside the tabs gets a tab of its own
                    if (!selected) {
                        // The strip keeps its length because the last tab is dropped before the
                        // new one is added. For game type 3 the new date goes in front and index 0
                        // is selected; otherwise it goes at the end and the last index is
                        // selected. For example, six tabs stay six, with the pick first or last.
                        if (tab.gameType == 3) {
                            dateTitles.removeLast()
                            dateTitles.add(0, Title(weekStr, dateStr, targetFullDate))
                            navigator.onPageSelected(0)
                        } else {
                            dateTitles.removeLast()
                            dateTitles.add(Title(weekStr, dateStr, targetFullDate))
                            navigator.onPageSelected(dateTitles.size - 1)
                        }
                        // A fresh adapter makes the navigator rebuild its title views from the
                        // edited list.
                        navigator.adapter = DateTitleAdapter(dateTitles)
                    }
                }
            })
        }.show()

    }

    /**
     * Builds six tabs. The first is today, labelled with the score_today string, and the next five
     * days are labelled by short weekday name. Each tab also carries an MM-dd label and the full
     * date in MatchScoreManager's format for queries. The result is also stored in dateTitles, so
     * the adapter and the fragment share the same list.
     */
    open fun buildDateTitles(): MutableList<Title> {
        val calendar = java.util.Calendar.getInstance()
        val sdfWeek = SimpleDateFormat("EEE")
        val sdfDate = SimpleDateFormat("MM-dd")
        val sdfFullDate = MatchScoreManager.dateFormat
        val result = arrayListOf<Title>()
        var time = calendar.timeInMillis
        var weekStr = resources.getString(R.string.score_today)
        var dateStr = sdfDate.format(time)
        var fullDateStr = sdfFullDate.format(time)
        result.add(Title(weekStr, dateStr, fullDateStr))
        val listDateLength = 5
        for (i in 0 until listDateLength) {
            calendar.add(java.util.Calendar.DATE, 1)
            time = calendar.timeInMillis
            weekStr = sdfWeek.format(time)
            dateStr = sdfDate.format(time)
            fullDateStr = sdfFullDate.format(time)
            result.add(Title(weekStr, dateStr, fullDateStr))
        }
        dateTitles = result
        return result
    }

    /**
     * An empty date falls back to today's date for the cache key only; searchKey keeps the value
     * passed in.
     */
    private fun selectDate(fullDate: String) {
        searchKey = fullDate
        val tabGameType = tabItem?.gameType
        val fullDateStr = if (TextUtils.isEmpty(searchKey)) {
            MatchScoreManager.dateFormat.format(System.currentTimeMillis())
        } else {
            searchKey
        }
        // Drop the cached league filter of the selected date
        val key = "filter_league_ids_cache_key$tabGameType$fullDateStr"
        // For game types 2 and 3 the key is removed from MatchScoreManager.filterCache. For all
        // other types it is removed from the MMKV store.
        if (tabGameType == 2 || tabGameType == 3) {
            MatchScoreManager.filterCache.remove(key)
        } else {
            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "<mmkv-crypt-key>").remove(key)
        }
        // Reloads the list so it reflects the new searchKey and the cleared filter.
        loadMatches(true)
    }


    /**
     * week and date are the two text lines shown on a tab. fullDate is the value passed to
     * selectDate and compared against calendar picks.
     */
    data class Title(val week: String, val date: String, val fullDate: String)

    /**
     * Declared inner so it can reach the fragment's navigator, resources and selectDate.
     */
    inner class DateTitleAdapter(
        private val titles: List<Title>,

        ) : CommonNavigatorAdapter() {
        /**
         * Draws a fixed-size line under the selected tab, 12dp wide and 2dp high with 3dp
         * rounding, converted to pixels for the given context.
         */
        override fun getIndicator(context: Context?): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
            indicator.lineWidth = UIUtil.dip2px(context, 12.0).toFloat()
            indicator.roundRadius = UIUtil.dip2px(context, 3.0).toFloat()
            indicator.startInterpolator = DecelerateInterpolator()
            indicator.endInterpolator = DecelerateInterpolator(3.0f)
            indicator.startColor = resources.getColor(R.color.rgb_FF8787)
            indicator.endColor = resources.getColor(R.color.rgb_FF4040)
            indicator.yOffset = UIUtil.dip2px(context, 0.5).toFloat()
            return indicator
        }

        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            val titleView = DatePagerTitleView(context!!)
            val title = titles[index]

            // Clicking a tab moves the indicator and reloads matches for that tab's date.
            titleView.setOnClickListener {
                onDateTitleClick(index, title, it)
            }
            titleView.findViewById<TextView>(R.id.tvWeek)?.text = title.week
            titleView.findViewById<TextView>(R.id.tvDate)?.text = title.date
            return titleView
        }

        override fun getCount(): Int = titles.size

        private fun onDateTitleClick(index: Int, title: Title, view: View) {
            navigator.onPageSelected(index)
            selectDate(title.fullDate)
        }
    }

    override fun initView() {
        super.initView()
        // The cast fails if the arguments do not hold a TabItem under game_type_param.
        val tabItem = arguments?.getSerializable("game_type_param") as MatchLiveFragment.TabItem
        view?.findViewById<ImageView>(R.id.ivMatchCalendar)?.setOnClickListener {
            showCalendarDialog(tabItem, it)
        }
        // Adjust mode spreads the tabs across the width. buildDateTitles also fills dateTitles
        // here.
        navigator = CommonNavigator(context).apply {
            scrollPivotX = 0.65f
            adapter = DateTitleAdapter(buildDateTitles())
            isAdjustMode = true
        }
        view?.findViewById<MagicIndicator>(R.id.miMatchTabs)?.navigator = navigator
    }

    /**
     * Rebuilds the strip when the tab labelled today no longer holds today's date, such as when
     * the fragment is shown again after midnight.
     */
    override fun logVisible() {
        super.logVisible()
        val sdfFullDate = SimpleDateFormat("yyyy-MM-dd")
        val today = sdfFullDate.format(Date(System.currentTimeMillis()))
        dateTitles.forEach {
            if (it.week == resources.getString(R.string.score_today) && it.fullDate != today) {
                navigator.adapter = DateTitleAdapter(buildDateTitles())
            }
        }
    }
}
