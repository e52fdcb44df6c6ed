/*
 * Shows one league's schedule as a list of matches, one round at a time, for either basketball or
 * football, chosen by a fragment argument. initView wires the list, the previous and next buttons
 * and a title tap that opens a two-wheel league and round picker. loadData and the time-switch
 * event both call requestSchedule, which rebuilds listItems, leftList and rightList from the
 * response and then picks a starting round. selectRound is the single place that turns an index
 * into listItems into the title text and the adapter's contents.
 */
package app.course.league

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.ui.dialog.WheelPickerDialog
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.widget.SpaceItemDecoration
import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.AnchorMsg
import com.evrobex.mitebex.model.CourseFbLeagueBeanResult
import com.evrobex.mitebex.model.CourseLiveBean
import com.evrobex.mitebex.model.CourseLiveListItem
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.WheelViewBean
import com.evrobex.mitebex.view.MultipleStatusView
import common.util.DensityUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date

class CourseLeagueFragment : BaseFragment(R.layout.fragment_course_league) {

    private var teamBean: HomeDataBeanItem? = null
    private lateinit var bkAdapter: CourseLiveItemAdapter
    private lateinit var fbAdapter: CourseLiveItemVariantAdapter
    /**
     * Default right-wheel index for the picker when the title names no round; nothing in this
     * class assigns it after creation.
     */
    private var rightIndex = 0
    /**
     * Index into listItems of the round being shown; the buttons, the picker and requestSchedule
     * all move it, and selectRound reads it.
     */
    private var position = 0

    private lateinit var wheelDialog: WheelPickerDialog

    private var isBasketBall = true
    private var currentLives = listOf<CourseLiveBean>()
    private var listItems = mutableListOf<CourseLiveListItem>()
    private var leftList = arrayListOf<WheelViewBean>()
    private var rightList = arrayListOf<WheelViewBean>()
    /**
     * Today as "MM-dd", later matched against each match's formatted time to find today's games.
     */
    private var currentDate = ""

    companion object {
        fun newInstance(bean: HomeDataBeanItem, isBasketBall: Boolean): CourseLeagueFragment {
            val args = Bundle()
            args.putBoolean("HOME_DATA_IS_BASKET_BALL", isBasketBall)
            args.putParcelable("HOME_DATA_TEAM_BEAN", bean)
            val fragment = CourseLeagueFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun needEventBus(): Boolean {
        return true
    }

    override fun initView() {
        // With no arguments the fragment falls back to football.
        isBasketBall = arguments?.getBoolean("HOME_DATA_IS_BASKET_BALL") ?: false
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        currentDate = SimpleDateFormat("MM-dd").format(Date(System.currentTimeMillis()))
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(attachedContext)
        val colorRes = attachedContext.resources.getColor(R.color.common_24_color)
        val decoration = SpaceItemDecoration(DividerItemDecoration.VERTICAL, DensityUtils.dp2px(attachedContext, 5.0), colorRes)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(decoration)
        // Only the adapter for the current sport is created, so the other lateinit stays unset and
        // must never be touched; selectRound checks isBasketBall for the same reason.
        if (isBasketBall) {
            bkAdapter = CourseLiveItemAdapter()
            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = bkAdapter
            bkAdapter.setOnItemClickListener { adapter, view, position ->
                val liveBean = bkAdapter.data[position]
                openLive(liveBean)
            }
        } else {
            fbAdapter = CourseLiveItemVariantAdapter()
            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = fbAdapter
            fbAdapter.setOnItemClickListener { adapter, view, position ->
                val liveBean = fbAdapter.data[position]
                openLive(liveBean)
            }
        }

        requireView().findViewById<TextView>(R.id.tvLast)!!.setOnClickListener {
            // Both buttons step through listItems in order, so stepping past a league's last round
            // moves into the next league's first round.
            if (position > 0) {
                --position
                selectRound(position)
            }
        }
        requireView().findViewById<TextView>(R.id.tvNext)!!.setOnClickListener {
            if (position < listItems.size - 1) {
                ++position
                selectRound(position)
            }
        }
        requireView().findViewById<TextView>(R.id.tvTitle)!!.setOnClickListener {
            // Starts with the last league and the stored rightIndex, used when the title does not
            // match.
            var leftIndex = leftList.size - 1
            var rightIndex = this@CourseLeagueFragment.rightIndex
            // The title reads "<league> <round>"; preselect both wheels from it
            val titleList = requireView().findViewById<TextView>(R.id.tvTitle)!!.text.toString().split(" ")
            for (i in 0 until leftList.size) {
                if (titleList[0].trim() == leftList[i].matchName) {
                    leftIndex = i
                    break
                }
            }
            // Counts the entries of this league in rightList until the round name matches, which
            // gives the round's index within its league. For example, with rounds R1, R2, R3 for
            // league A and the title "A R2", the count goes 1, then 2, then back to 1.
            if (titleList.size > 1) {
                val roundName = titleList[1].trim()
                rightIndex = 0
                for (i in 0 until rightList.size) {
                    if (rightList[i].matchNum == titleList[0].trim()) {
                        ++rightIndex
                        if (roundName == rightList[i].matchName) {
                            --rightIndex
                            break
                        }
                    }
                }
            }
            wheelDialog = WheelPickerDialog().also {
                it.arguments = Bundle().also { b ->
                    b.putParcelableArrayList("WHEEL_VIEW_LEFT_LIST_KEY", leftList)
                    b.putParcelableArrayList("WHEEL_VIEW_RIGHT_LIST_KEY", rightList)
                    b.putInt("WHEEL_VIEW_INDEX_LEFT_KEY", leftIndex)
                    b.putInt("WHEEL_VIEW_INDEX_RIGHT_KEY", rightIndex)
                }
            }
            wheelDialog.show(childFragmentManager, "Course_League_Fragment")
            wheelDialog.confirmListener = object : WheelPickerDialog.OnWheelConfirmListener {
                // Each round adds one entry to rightList and one to listItems in the same loop, so
                // the league's first index in listItems plus the round's index within the league
                // gives the list position.
                override fun onConfirm(leftIndex: Int, rightIndex: Int) {
                    var mPosition = 0
                    for (i in 0 until listItems.size) {
                        if (listItems[i].name == leftList[leftIndex].matchName) {
                            mPosition = i
                            break
                        }
                    }
                    position = mPosition + rightIndex
                    selectRound(position)
                }
            }
        }
    }

    override fun loadData() {
        // Nothing loads without a team bean.
        teamBean?.let {
            showLoading()
            val yearObject = attachedContext
            var year: String? = null
            // Year is sent only when the host implements SeasonProvider. Otherwise null becomes an
            // empty "year" parameter in requestSchedule.
            if (yearObject is SeasonProvider) {
                year = yearObject.getYear()
            }
            requestSchedule(it.leagueId ?: "", year)
        }
    }

    private fun openLive(itemData: CourseLiveBean) {
        // Matches with no anchor open the competition details with sport code 2 for basketball and
        // 1 for football. Otherwise they open the anchor's live room by its room id.
        if (itemData.anchorMsg == null) {
            context?.let { CompetitionDetailsActivity.start(it, itemData.gameID.toLong(), if (isBasketBall) 2 else 1, null) }
        } else {
            context?.startActivity<LiveDetailActivity>("room_id_key" to itemData.anchorMsg?.room_id?.toLong())
        }
    }

    /**
     * ASYNC delivery means this runs on an EventBus background thread, not the main thread. The
     * event's obj must be a String year, or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(msg: EventMsg) {
        if (msg.key == "HOME_DATA_SWITCH_TIME") {
            teamBean?.let {
                requestSchedule(it.leagueId ?: "", msg.obj as String)
            }
        }
    }

    private fun requestSchedule(leagueId: String, year: String?) {
        val params = linkedMapOf<String, Any>(
            Pair("leagueId", leagueId),
            Pair("year", year ?: "")
        )
        // The request type is 10 for basketball and 9 for football, and one response class is used
        // for both sports.
        LiveApi.instance.getRankData(attachedContext, if (isBasketBall) 10 else 9, params, object : ResultCallback<CourseFbLeagueBeanResult>(CourseFbLeagueBeanResult::class.java) {
            override fun onFinish() {
                dismissLoading()
            }

            override fun showErrorToast(code: Int?, message: String?) {
                super.showErrorToast(code, message)
                this@CourseLeagueFragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
            }

            override fun handleData(response: CourseFbLeagueBeanResult) {
                val multipleStatusView = this@CourseLeagueFragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                // 如果DATA为空，显示空布局
                leftList.clear()
                rightList.clear()
                listItems.clear()
                position = 0
                if (response.data.isNullOrEmpty()) {
                    multipleStatusView?.showEmpty()
                    return
                } else {
                    multipleStatusView?.showContent()
                }
                val data = response.data
                var hadNowRound = false
                var nowLeftIndex = 0
                var listItem = CourseLiveListItem(mutableListOf(), "", "", "")
                data?.let {
                    for (i in it.indices) {
                        val name = it[i].name
                        if (name != null) {
                            leftList.add(WheelViewBean(name, name))
                            // When several leagues are flagged as selected, nowLeftIndex ends up
                            // pointing at the last one.
                            if (it[i].selected == 1) {
                                hadNowRound = true
                                nowLeftIndex = leftList.size - 1
                            }
                        }
                        it[i].matchData?.let { matchList ->
                            for (n in matchList.indices) {
                                rightList.add(WheelViewBean(matchList[n].round, it[i].name))
                                matchList[n].lists?.let { lists ->
                                    val itemLiveList = mutableListOf<CourseLiveBean>()
                                    for (j in lists.indices) {
                                        // Only rows with exactly 13 fields become matches; the
                                        // rest are dropped without notice. Field 1 is epoch
                                        // seconds and field 12 is optional anchor JSON, and the
                                        // other fields are passed in order.
                                        if (lists[j].size == 13) {
                                            val time: Long = lists[j][1].toLong()
                                            // The pattern has no separator, so the day and the
                                            // time run together, for example "03-0719:30", and a
                                            // "MM-dd" date is a prefix of it.
                                            val dateTime = SimpleDateFormat("MM-ddHH:mm").format(Date(time * 1000))
                                            if (lists[j][12] != null) {
                                                val anchorMsg = JSON.parseObject(lists[j][12], AnchorMsg::class.java)
                                                itemLiveList.add(CourseLiveBean(lists[j][0],
                                                        dateTime, lists[j][2], lists[j][3], lists[j][4], lists[j][5], lists[j][6], lists[j][7], lists[j][8], lists[j][9], lists[j][10], lists[j][11],
                                                        anchorMsg, lists[j][1]))
                                            } else {
                                                itemLiveList.add(CourseLiveBean(lists[j][0],
                                                        dateTime, lists[j][2], lists[j][3], lists[j][4], lists[j][5], lists[j][6], lists[j][7], lists[j][8], lists[j][9], lists[j][10], lists[j][11],
                                                        null, lists[j][1]))
                                            }
                                        }
                                    }
                                    // One list item per round holds that round's matches, its
                                    // league name and the league's current round.
                                    listItem = CourseLiveListItem(itemLiveList, it[i].name, matchList[n].round, it[i].nowRound)
                                }
                                listItems.add(listItem)
                            }
                        }
                    }
                    if (!hadNowRound && leftList.size > 0) {
                        nowLeftIndex = leftList.size - 1
                    }
                    var currentLeague: String? = null
                    // Without a break, the last league flagged as selected wins. If none is
                    // flagged, the last league in the response is used.
                    for (i in it.indices) {
                        if (it[i].selected == 1) {
                            currentLeague = it[i].name
                        }
                    }
                    if (currentLeague == null) {
                        currentLeague = it[it.size - 1].name ?: "-->"
                    }
                    currentLeague?.let { cr ->
                        if (listItems.isEmpty()) {
                            multipleStatusView?.showEmpty()
                            return
                        }
                        // The scan lands on the league's current round. If no round equals
                        // nowRound, it stays on the league's last round, and if no item has this
                        // league name, the position stays 0.
                        for (i in 0 until listItems.size) {
                            val item = listItems[i]
                            if (item.name == cr) {
                                position = i
                                if (item.round == item.nowRound) break
                            }
                        }
                        currentLives = listItems[position].lists
                        selectRound(position)

                        // Jumps to the first match played today. An index of 0 is already at the
                        // top, and -1 means no match today.
                        val lastIndex = currentLives.indexOfFirst { it.time.contains(currentDate) }
                        if (lastIndex > 0) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(lastIndex)
                        }
                    }
                }
            }
        })
    }

    private fun selectRound(position: Int) {
        // Callers must pass an index that is valid in listItems, which is never empty at the call
        // sites here.
        val round = listItems[position].round
        val name = listItems[position].name
        // Without a round the title is just the league name. The title tap splits on a space to
        // read the name and round back.
        if (round.isNullOrEmpty()) {
            setTitle(name)
        } else {
            setTitle("$name $round")
        }
        if (isBasketBall) bkAdapter.setList(listItems[position].lists) else fbAdapter.setList(listItems[position].lists)
    }

    private fun setTitle(title: String?) {
        // The title is shown only once a round has been selected.
        requireView().findViewById<TextView>(R.id.tvTitle)!!.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTitle)!!.text = title
    }
}
