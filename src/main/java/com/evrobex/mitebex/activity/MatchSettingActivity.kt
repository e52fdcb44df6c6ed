/*
 * Lets the user choose which leagues to keep in a score filter and returns the chosen league ids
 * to the caller as an activity result. onCreate reads the score type and date from the intent,
 * loads the saved league-id filter and starts a score load handled by MatchSettingListHandler,
 * while initView builds the list. groupList holds every league group and filteredGroups holds the
 * subset for one tab. Both hold the same match objects, so a selection made on any tab also marks
 * that entry in groupList. The select, count and confirm actions all work on whatever the adapter
 * currently shows.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.anchor.detail.MatchSettingListHandler
import app.live.util.ItemSpacingDecoration
import app.live.util.MatchScoreManager
import app.live.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.MatchScoreBean
import com.evrobex.mitebex.model.MatchSetAdapterBean
import com.evrobex.mitebex.view.SlideBar

class MatchSettingActivity : BaseActivity() {
    /**
     * Shown in tvNum after the last bulk action or tab switch. Taps on single tags recount into a
     * local variable and leave this field unchanged.
     */
    var selectedCount = 0
    /**
     * Assigned in initView. Any click handler that reads it before then fails with
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: LeagueGroupAdapter
    val matchList = mutableListOf<MatchScoreBean.FilterMatchBean>()
    /**
     * Groups behind the first tab. filterByTab and onAllTabClick read it, and neither of them
     * changes it.
     */
    val groupList = mutableListOf<MatchSetAdapterBean>()
    /**
     * Cleared and rebuilt on every filterByTab call.
     */
    val filteredGroups = mutableListOf<MatchSetAdapterBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_setting)
        // Tabs start disabled and respond only after a later setTabsEnabled(true) call.
        setTabsEnabled(false)

        val scoreType = intent.getIntExtra("SCORE_CURRENT_TYPE", 0)
        val currentDate = intent.getStringExtra("SCORE_CURRENT_DATE")
        // The saved league ids for this score type and date go, together with this activity, to
        // the handler of the load started on the next line.
        val selectedIdSet = MatchScoreManager.loadFilterLeagueIds(scoreType, currentDate)
        MatchScoreManager.loadScores(getContext(), scoreType, currentDate, true, false, MatchSettingListHandler(this, selectedIdSet))

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { onBackClick(it) }
        findViewById<TextView>(R.id.tvAllSelect)?.setOnClickListener { onSelectAllClick(it) }
        findViewById<TextView>(R.id.tvNoSelect)?.setOnClickListener { onSelectNoneClick(it) }
        findViewById<TextView>(R.id.tvSure)?.setOnClickListener { onSureClick(it) }
        findViewById<TextView>(R.id.tvAll)?.setOnClickListener { onAllTabClick(it) }
        findViewById<TextView>(R.id.tvEmphasis)?.setOnClickListener { onEmphasisTabClick(it) }
        findViewById<TextView>(R.id.tvLottery)?.setOnClickListener { onLotteryTabClick(it) }
        findViewById<TextView>(R.id.tvBeidan)?.setOnClickListener { onBeidanTabClick(it) }
        // The side bar reports a letter and a position, and onLetterChanged scrolls the list to
        // that position.
        findViewById<SlideBar>(R.id.sideBar)?.setOnTouchLetterChangeListener(SlideBar.OnTouchLetterChangeListener { isShow, letter, position ->
            onLetterChanged(isShow, letter, position)
        })
    }

    override fun initView() {
        // The non-null assertion throws if the layout lacks tvNum. The group adapter writes its
        // counts straight into this view.
        val tvNum = findViewById<TextView>(R.id.tvNum)!!
        adapter = LeagueGroupAdapter(tvNum)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(
            ItemSpacingDecoration(getContext(), bottomRes = R.dimen.dp_8, leftRes = R.dimen.dp_6, rightRes = R.dimen.dp_6)
        )
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        val header = LayoutInflater.from(getContext()).inflate(R.layout.match_schedule_leauge_header, null)
        adapter.addHeaderView(header)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSureClick(view: View) {
        // Ids are collected only from the groups now shown, so on a filtered tab any entry
        // selected elsewhere is left out. A repeated id is kept once: two selected entries with
        // leagueId 7 give ["7"].
        val matchIds = arrayListOf<String>()
        for (group in adapter.data) {
            for (match in group.data) {
                if (match.selector && !matchIds.contains("${match.leagueId}")) {
                    matchIds.add("${match.leagueId}")
                }
            }
        }
        // With nothing selected, the screen stays open and only a toast appears.
        if (matchIds.isEmpty()) {
            val msg = "请至少选择一个赛事"
            if (!TextUtils.isEmpty(msg)) {
                Log.d("ToastUtils", "show msg:$msg")
                // Example: after a toast at 10000, the same text at 11000 is dropped (1000 <
                // 3000), a different text at 10600 shows, and any text at 10300 is dropped (300 <
                // 500).
                val now = System.currentTimeMillis()
                val lastShowTime = ToastUtils.lastToastTime
                // Throttle toasts: at least 500ms apart, the same message again only after 3s
                if (now - lastShowTime >= 500L && (now - lastShowTime >= 3000L || msg != ToastUtils.lastToastText)) {
                    Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
                    ToastUtils.lastToastTime = now
                    ToastUtils.lastToastText = msg
                }
            }
            return
        }
        // Type and date are echoed back next to the ids. The date extra is left out when the
        // launching intent had none.
        val scoreType = intent.getIntExtra("SCORE_CURRENT_TYPE", 0)
        val currentDate = intent.getStringExtra("SCORE_CURRENT_DATE")
        // This local shadows the activity's intent, which is why the extras above were read first.
        val intent = Intent()
        intent.putStringArrayListExtra("SELECT_SETTING_MATCH_ID", matchIds)
        intent.putExtra("SCORE_CURRENT_TYPE", scoreType)
        if (currentDate != null) {
            intent.putExtra("SCORE_CURRENT_DATE", currentDate)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onSelectAllClick(view: View) {
        // Only the groups now shown change, and entries hidden by the current tab keep their
        // state. The count is of entries, so a league listed twice counts twice.
        selectedCount = 0
        for (group in adapter.data) {
            for (match in group.data) {
                match.selector = true
                selectedCount++
            }
        }
        findViewById<TextView>(R.id.tvNum)?.text = StringBuilder("共选").append(selectedCount).append("个联赛").toString()
        adapter.notifyDataSetChanged()
    }

    private fun onSelectNoneClick(view: View) {
        // Clearing needs no counting, so the count simply drops to zero.
        selectedCount = 0
        for (group in adapter.data) {
            for (match in group.data) {
                match.selector = false
            }
        }
        findViewById<TextView>(R.id.tvNum)?.text = StringBuilder("共选").append(selectedCount).append("个联赛").toString()
        adapter.notifyDataSetChanged()
    }

    private fun onAllTabClick(view: View) {
        // Counts selections over groupList, including those made on other tabs through the shared
        // match objects, then shows the full list again.
        selectedCount = 0
        for (group in groupList) {
            for (match in group.data) {
                if (match.selector) {
                    selectedCount++
                }
            }
        }
        findViewById<TextView>(R.id.tvNum)?.text = StringBuilder("共选").append(selectedCount).append("个联赛").toString()
        adapter.setNewData(groupList)
        updateTabStyle(1)
    }

    private fun onEmphasisTabClick(view: View) {
        filterByTab(2)
        updateTabStyle(2)
    }

    private fun onLotteryTabClick(view: View) {
        filterByTab(3)
        updateTabStyle(3)
    }

    private fun onBeidanTabClick(view: View) {
        filterByTab(4)
        updateTabStyle(4)
    }

    private fun onLetterChanged(isShow: Boolean, letter: String, position: Int) {
        Log.e("====---->", "letter-->" + letter + "  index-->" + position)
        // Positions outside the current data are ignored. An offset of 0 puts the target row at
        // the top instead of only scrolling it into view.
        if (position in 0 until adapter.data.size) {
            findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(position)
            val layoutManager: LinearLayoutManager? = findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager as? LinearLayoutManager
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    /**
     * Builds a new group for each source group, keeping only entries whose flag for the tab equals
     * 1: tab 2 uses isImportant, 3 uses isOdds and 4 uses isNorth. Groups left empty are dropped,
     * and any other tab value gives an empty list. The count covers selected entries in the
     * result: a group with three flagged entries, one of them selected, adds 1.
     */
    fun filterByTab(tabType: Int) {
        filteredGroups.clear()
        selectedCount = 0
        for (group in groupList) {
            val filteredGroup = MatchSetAdapterBean()
            for (match in group.data) {
                if (tabType == 2 && match.isImportant == 1) {
                    filteredGroup.data.add(match)
                    if (match.selector) {
                        selectedCount++
                    }
                } else if (tabType == 3 && match.isOdds == 1) {
                    filteredGroup.data.add(match)
                    if (match.selector) {
                        selectedCount++
                    }
                } else if (tabType == 4 && match.isNorth == 1) {
                    filteredGroup.data.add(match)
                    if (match.selector) {
                        selectedCount++
                    }
                }
                // The letter is copied inside the loop, but groups that keep no entries are
                // dropped anyway, so every kept group has its letter.
                filteredGroup.leagueLetter = group.leagueLetter
            }
            if (!filteredGroup.data.isEmpty()) {
                filteredGroups.add(filteredGroup)
            }
        }
        findViewById<TextView>(R.id.tvNum)?.text = StringBuilder("共选").append(selectedCount).append("个联赛").toString()
        adapter.setNewData(filteredGroups)
    }

    /**
     * Only tab 1 shows the letter side bar. Each tab shows its own indicator image and bold title,
     * while the other indicators are hidden and their titles set to normal weight.
     */
    fun updateTabStyle(tabType: Int) {
        findViewById<SlideBar>(R.id.sideBar)?.setVisibility(if (tabType == 1) View.VISIBLE else View.INVISIBLE)
        findViewById<ImageView>(R.id.iv_index1)?.setVisibility(if (tabType == 1) View.VISIBLE else View.INVISIBLE)
        findViewById<ImageView>(R.id.iv_index2)?.setVisibility(if (tabType == 2) View.VISIBLE else View.INVISIBLE)
        findViewById<ImageView>(R.id.iv_index3)?.setVisibility(if (tabType == 3) View.VISIBLE else View.INVISIBLE)
        findViewById<ImageView>(R.id.iv_index4)?.setVisibility(if (tabType == 4) View.VISIBLE else View.INVISIBLE)
        findViewById<TextView>(R.id.tvAll)?.setTypeface(Typeface.defaultFromStyle(if (tabType == 1) Typeface.BOLD else Typeface.NORMAL))
        findViewById<TextView>(R.id.tvEmphasis)?.setTypeface(Typeface.defaultFromStyle(if (tabType == 2) Typeface.BOLD else Typeface.NORMAL))
        findViewById<TextView>(R.id.tvLottery)?.setTypeface(Typeface.defaultFromStyle(if (tabType == 3) Typeface.BOLD else Typeface.NORMAL))
        findViewById<TextView>(R.id.tvBeidan)?.setTypeface(Typeface.defaultFromStyle(if (tabType == 4) Typeface.BOLD else Typeface.NORMAL))
    }

    /**
     * Switches all four tab titles on or off together. The side bar and the action buttons are not
     * affected.
     */
    fun setTabsEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.tvAll)?.setEnabled(enabled)
        findViewById<TextView>(R.id.tvEmphasis)?.setEnabled(enabled)
        findViewById<TextView>(R.id.tvLottery)?.setEnabled(enabled)
        findViewById<TextView>(R.id.tvBeidan)?.setEnabled(enabled)
    }

    /**
     * Binds one row per league group: a letter heading above a three-column grid of league tags. A
     * new tag adapter is made on every bind, so the click handler works on that row's entries. A
     * tap flips the tag's selection, recounts selected entries across every group in this adapter,
     * writes the total to tvNum and redraws only that tag.
     */
    class LeagueGroupAdapter(private val tvNum: TextView) : BaseQuickAdapter<MatchSetAdapterBean, BaseViewHolder>(R.layout.activity_match_setting_list, null) {
        protected override fun convert(helper: BaseViewHolder, item: MatchSetAdapterBean) {
            helper.setText(R.id.tvLetter, item.leagueLetter)
            val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            val adapter = LeagueTagAdapter()
            recyclerView.adapter = adapter
            val matches = item.data
            adapter.setNewData(matches)
            adapter.setOnItemClickListener { _, _, position ->
                adapter.data[position].selector = !adapter.data[position].selector
                var selectedCount = 0
                for (group in data) {
                    for (match in group.data) {
                        if (match.selector) {
                            selectedCount++
                        }
                    }
                }
                tvNum.setText("共选" + selectedCount + "个联赛")
                adapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Shows the name from leagueNames for the language in the current setting. The check image is
     * marked selected when the entry is selected.
     */
    class LeagueTagAdapter : BaseQuickAdapter<MatchScoreBean.FilterMatchBean, BaseViewHolder>(R.layout.activity_match_setting_item, null) {
        protected override fun convert(helper: BaseViewHolder, item: MatchScoreBean.FilterMatchBean) {
            helper.setText(
                R.id.title,
                item.leagueNames.get(MatchScoreManager.loadSetting().language)
            )
            val ivCheck = helper.getView<ImageView>(R.id.ivCheck)
            ivCheck.setSelected(item.selector)
        }
    }
}
