/*
 * Builds the date tabs of a score screen: today plus the five days before it, ordered oldest
 * first, with today's tab selected. buildDateTitles recomputes the titles from the current clock.
 * logVisible rebuilds them when the tab labelled today no longer carries today's date, as happens
 * after midnight. Following is switched off on the adapter.
 */
package app.home.fragment

import app.live.util.MatchScoreManager
import com.evrobex.mitebex.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ScoreDateFragment : MatchDateFragment() {

    override fun buildDateTitles(): MutableList<Title> {
        // Clears the shared dateTitles before the list is rebuilt and reassigned below.
        dateTitles.clear()
        val calendar = Calendar.getInstance()
        val weekFormat = SimpleDateFormat("EEE")
        val dateFormat = SimpleDateFormat("MM-dd")
        val fullDateFormat = MatchScoreManager.dateFormat
        // 今天及之前5天，按日期从早到晚排列
        val mutableList = mutableListOf<Title>()

        val time = calendar.timeInMillis
        val timeText = resources.getString(R.string.score_today)
        val dateText = dateFormat.format(time)
        val dateFullText = fullDateFormat.format(time)
        val todayDateTitle = Title(timeText, dateText, dateFullText)
        mutableList.add(todayDateTitle)

        // Each pass moves one day back and inserts at index 0. That leaves six entries ordered
        // today-5 … today-1, today, with today at index 5.
        for (i in 0..4) {
            calendar.add(Calendar.DATE, -1)
            val time = calendar.timeInMillis
            val beforeWeekText = weekFormat.format(time)
            val beforeDateText = dateFormat.format(time)
            val beforeFullDateText = fullDateFormat.format(time)
            val dateTitle = Title(beforeWeekText, beforeDateText, beforeFullDateText)
            mutableList.add(0, dateTitle)
        }
        dateTitles = mutableList
        return dateTitles
    }

    override fun initView() {
        super.initView()
        // Index 5 is today's tab, the last of the six built by buildDateTitles.
        navigator?.onPageSelected(5)

        adapter?.followEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    override fun logVisible() {
        super.logVisible()
        // The comparison below only matches if fullDate was formatted with this same yyyy-MM-dd
        // pattern.
        val sdf0 = SimpleDateFormat("yyyy-MM-dd")
        val currentDate = sdf0.format(Date(System.currentTimeMillis()))

        for (item in dateTitles) {
            // The tab labelled today holding a different date means the day has rolled over since
            // the titles were built.
            if (item.week == resources.getString(R.string.score_today) && item.fullDate != currentDate) {
                navigator.setAdapter(DateTitleAdapter(buildDateTitles()))
                // buildDateTitles() clears the list being iterated
                break
            }
        }

    }


}
