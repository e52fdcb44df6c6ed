/*
 * Builds the grouped league list of MatchSettingActivity from a list of MatchScoreBean. Each item
 * becomes a FilterMatchBean appended to activity.matchList, which is then sorted by league letter.
 * Flags are merged across entries of one league and duplicates per leagueId are dropped. The
 * remaining entries are split into a leading hot group and one group per letter in
 * activity.groupList. Selection is set from selectedIds and counted into selectedCount. The
 * side-bar letters and the adapter and count text are updated in posted runnables on their views.
 */
package app.anchor.detail

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MatchSettingActivity
import com.evrobex.mitebex.model.MatchScoreBean
import com.evrobex.mitebex.model.MatchSetAdapterBean
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.view.SlideBar

class MatchSettingListHandler(private val activity: MatchSettingActivity, private val selectedIds: List<String?>?) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // A null or empty list shows the empty state and hides both header rows. The passes below
        // still run on whatever matchList and groupList already hold, since they are appended to
        // and not cleared here.
        val response = result as List<MatchScoreBean>?
        if (response == null || response.isEmpty()) {
            activity.findViewById<MultipleStatusView?>(R.id.multipleStatusView)?.showEmpty()
            activity.findViewById<LinearLayout?>(R.id.ll_top_text)?.visibility = View.GONE
            activity.findViewById<LinearLayout?>(R.id.ll_top_index)?.visibility = View.GONE
        } else {
            activity.findViewById<MultipleStatusView?>(R.id.multipleStatusView)?.showContent()
            activity.findViewById<LinearLayout?>(R.id.ll_top_text)?.visibility = View.VISIBLE
            activity.findViewById<LinearLayout?>(R.id.ll_top_index)?.visibility = View.VISIBLE
        }
        if (response != null) {
            for (result in response) {
                val bean = MatchScoreBean.FilterMatchBean()
                bean.matchId = result.matchId
                bean.leagueId = result.leagueId
                bean.isHot = result.isHot
                bean.isImportant = result.isImportant
                bean.isOdds = result.isOdds
                bean.isNorth = result.isNorth
                bean.leagueLetter = result.leagueLetter
                bean.leagueNames = result.leagueNames
                // Every new entry starts selected; the selectedIds pass below may clear it.
                bean.selector = true
                activity.matchList.add(bean)
            }
        }
        if (activity.matchList.size > 1) {
            activity.matchList.sortWith(LeagueLetterComparator<Any>())
        }
        val letterMatchList: MutableList<String> = ArrayList()
        // Each entry takes a flag value of 1 from any entry with the same leagueId. For example,
        // two rows of league 7 with isHot 0 and 1 both end with isHot 1 before one of them is
        // dropped.
        for (match in activity.matchList) {
            for (matchBean in activity.matchList) {
                if (match.leagueId == matchBean.leagueId) {
                    if (match.isHot != 1 && matchBean.isHot == 1) {
                        match.isHot = 1
                    }
                    if (match.isImportant != 1 && matchBean.isImportant == 1) {
                        match.isImportant = 1
                    }
                    if (match.isOdds != 1 && matchBean.isOdds == 1) {
                        match.isOdds = 1
                    }
                    if (match.isNorth != 1 && matchBean.isNorth == 1) {
                        match.isNorth = 1
                    }
                }
            }
        }
        // For each i, the inner loop scans from the end down to i+1 and removes later entries with
        // the same leagueId, so the first entry of each league after sorting survives. Scanning
        // backward means each removeAt only shifts entries that have already been checked.
        var i = 0
        while (i < activity.matchList.size - 1) {
            var j = activity.matchList.size - 1
            while (j >= i + 1) {
                if (activity.matchList[j].leagueId == activity.matchList[i].leagueId) {
                    activity.matchList.removeAt(j)
                }
                j--
            }
            i++
        }
        val hotMatchBean = MatchSetAdapterBean()
        hotMatchBean.leagueLetter = "热门赛事"
        for (bean in activity.matchList) {
            // Letters are collected in list order and hot leagues are skipped, so a letter whose
            // leagues are all hot gets no group and no side-bar entry.
            if (!letterMatchList.contains(bean.leagueLetter) && bean.isHot != 1) letterMatchList.add(bean.leagueLetter)
            if (bean.isHot == 1) hotMatchBean.data.add(bean)
        }
        for (letterMatch in letterMatchList) {
            val bean = MatchSetAdapterBean()
            bean.leagueLetter = letterMatch
            for (index in activity.matchList.indices) {
                val match = activity.matchList[index]
                // Only isHot == 0 enters a letter group, so an entry with isHot neither 0 nor 1
                // lands in no group. After the dedup each leagueId appears once, which means the
                // hot check below cannot find a shared leagueId.
                if (letterMatch == match.leagueLetter && match.isHot == 0) {
                    var exist = false
                    for (hotBean in hotMatchBean.data) {
                        if (hotBean.leagueId == match.leagueId) {
                            exist = true
                            break
                        }
                    }
                    if (!exist) bean.data.add(match)
                }
            }
            activity.groupList.add(bean)
        }
        if (!hotMatchBean.data.isNullOrEmpty()) {
            // The hot group is added after the letter groups but at index 0, so it heads the list,
            // and only when it has entries.
            activity.groupList.add(0, hotMatchBean)
        }
        activity.findViewById<SlideBar>(R.id.sideBar)?.post { updateLetterBar(activity, letterMatchList) }
        for (matchSetBean in activity.groupList) {
            for (bean in matchSetBean.data) {
                // The break leaves selector true when some id equals the leagueId as a string;
                // otherwise the last failed comparison sets it false. If selectedIds is null or
                // empty, no comparison runs and every entry keeps the default true.
                if (selectedIds != null) {
                    for (selectedId in selectedIds) {
                        if (selectedId == bean.leagueId.toString()) {
                            bean.selector = true
                            break
                        }
                        bean.selector = false
                    }
                }
            }
        }
        // The count covers only entries inside groupList, so it is the number of distinct selected
        // leagues.
        activity.selectedCount = 0
        for (matchSetBean in activity.groupList) {
            for (bean in matchSetBean.data) {
                if (bean.selector) {
                    activity.selectedCount = activity.selectedCount + 1
                }
            }
        }
        activity.findViewById<TextView>(R.id.tvNum)?.post { updateSelectedCount(activity) }
    }

    companion object {
        /**
         * Runs on the UI thread through post. It hands groupList to the adapter, shows the count
         * (e.g. 3 selected gives 共选3个联赛), and enables the tabs again.
         */
        private fun updateSelectedCount(activity: MatchSettingActivity) {
            activity.adapter.setList(activity.groupList)
            activity.findViewById<TextView>(R.id.tvNum)?.text = "共选${activity.selectedCount}个联赛"

            activity.setTabsEnabled(true)
        }

        private fun updateLetterBar(activity: MatchSettingActivity, letterMatchList: MutableList<String>) {

            activity.findViewById<SlideBar>(R.id.sideBar)?.setLetters(letterMatchList.toTypedArray())

        }
    }
}
