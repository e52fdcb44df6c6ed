/*
 * Shows a sign-in and task screen. loadData2 fetches the sign-in status and the user's task list,
 * and their callbacks fill three adapters: reward days, type-2 tasks and all other tasks. initView
 * wires the lists and buttons, and a tap on a task's btn_get goes to handleTaskClick, which picks
 * a destination by task id. Most branches set needsRefresh so the next onResume reloads
 * everything. The auto-sign checkbox state is stored per user in MmkvStore under task_auto_sign.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.anchor.detail.StickerCreateCallback
import app.anchor.detail.TaskCenterRouteCallback
import app.anchor.detail.TaskCompletedCallback
import app.live.adapter.RewardAdapter
import app.live.adapter.TaskAdapter
import app.live.adapter.TaskProgressAdapter
import app.home.fragment.CircleTopicFragment
import app.home.fragment.CommunityFragment
import app.home.fragment.MatchLiveTabFragment
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.MmkvStore
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.model.BooleanDataResult
import com.evrobex.mitebex.model.CompletedResult
import com.evrobex.mitebex.model.RealNameState
import com.evrobex.mitebex.model.SignInBean
import com.evrobex.mitebex.model.SignInResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.TaskItemBean
import com.evrobex.mitebex.model.UserListResult
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.widgets.TaskCenterBackgroundView

class TaskCenterActivity : BaseActivity() {
    /**
     * Set by handleTaskClick before it leaves for another screen; onResume clears it and reloads
     * once, so later resumes without a new click do not reload.
     */
    private var needsRefresh = false
    /**
     * Its rewards get their isSelected flags in applySignInData before each setNewData.
     */
    private val dayAdapter = RewardAdapter()
    /**
     * Receives only tasks whose type is 2, while dailyAdapter receives every other task.
     */
    private val onceAdapter = TaskAdapter()
    private val dailyAdapter = TaskProgressAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492960)
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag before loading means one click causes at most one reload.
        if (needsRefresh) {
            needsRefresh = false
            loadData2()
        }
    }

    override fun initView() {
        findViewById<TaskCenterBackgroundView>(R.id.tbvTaskCenterBackgroundView)?.setOnDetailClick {
            startActivity(Intent(this, QPriceDetailActivity::class.java))
        }
        findViewById<TextView>(R.id.tvExchange)?.setOnClickListener {
            startActivity(Intent(this, ExchangeMallActivity::class.java))
        }
        // The checkbox's selected state is the only on-screen record of auto-sign, and the click
        // handler below flips it and writes the same value back.
        findViewById<ImageView>(R.id.ivAutoSignCheck)?.isSelected =
            MmkvStore.currentUserStore().decodeBool("task_auto_sign")
        findViewById<LinearLayout>(R.id.llAutoSign)?.setOnClickListener {
            // Reads the current state from the view rather than from storage, so the view and the
            // store must stay in step, and both are updated together just below.
            val isSelected = findViewById<ImageView>(R.id.ivAutoSignCheck)?.isSelected == true
            findViewById<ImageView>(R.id.ivAutoSignCheck)?.isSelected = !isSelected
            MmkvStore.currentUserStore().encode("task_auto_sign", !isSelected)
        }
        findViewById<TextView>(R.id.tvSignImmediately)?.setOnClickListener {
            // Task id 1012 in handleTaskClick makes the same sign-in call.
            LiveApi.signIn(this, TaskCompletedCallback(this, CompletedResult::class.java))
        }
        findViewById<RecyclerView>(R.id.rvTaskDays)?.adapter = dayAdapter
        findViewById<RecyclerView>(R.id.rvTaskDays)?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvTaskDays)?.addItemDecoration(
            ItemSpacingDecoration(
                this,
                firstEdgeRes = 2131165646,
                lastEdgeRes = 2131165570,
                rightRes = 2131165369,
                horizontal = 0
            )
        )

        findViewById<RecyclerView>(R.id.rvOnceTasks)?.adapter = onceAdapter
        findViewById<RecyclerView>(R.id.rvOnceTasks)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvOnceTasks)?.addItemDecoration(
            ItemSpacingDecoration(this, bottomRes = 2131165699)
        )
        // Only the btn_get child acts, and position indexes the list last passed to setNewData.
        onceAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btn_get) {
                handleTaskClick(onceAdapter.data[position])
            }
        }

        findViewById<RecyclerView>(R.id.rvDailyTasks)?.adapter = dailyAdapter
        findViewById<RecyclerView>(R.id.rvDailyTasks)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvDailyTasks)?.addItemDecoration(
            ItemSpacingDecoration(this, bottomRes = 2131165699)
        )
        dailyAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btn_get) {
                handleTaskClick(dailyAdapter.data[position])
            }
        }
    }

    /**
     * Sends two separate requests, and each callback updates only its own views and adapters, so
     * neither depends on the other having finished.
     */
    override fun loadData2() {
        LiveApi.getSignInStatus(
            this,
            object : ResultCallback<SignInResult>(SignInResult::class.java) {
                override fun handleData(response: SignInResult) {
                    // A null data field leaves the screen as it was.
                    response.data?.let { applySignInData(it) }
                }
            }
        )
        LiveApi.postRequest(
            this,
            "live-api/v2.3.0/task/getUserList",
            linkedMapOf("clientType" to "1"),
            null,
            object : ResultCallback<UserListResult>(UserListResult::class.java) {
                override fun handleData(response: UserListResult) {
                    response.data?.let { applyUserTasks(it) }
                }
            }
        )
    }

    private fun applySignInData(signInBean: SignInBean) {
        // A null balance writes nothing, so the previous text stays.
        signInBean.balance?.toInt()?.let {
            findViewById<CustomTextView>(R.id.ctvBalance)?.text = it.toString()
        }
        // The button text and enabled state both follow todaySignedIn; null counts as not signed
        // in, so the button stays clickable.
        findViewById<TextView>(R.id.tvSignImmediately)?.text = if (signInBean.todaySignedIn == true) {
            getString(2131821712)
        } else {
            getString(2131821711)
        }
        findViewById<TextView>(R.id.tvSignImmediately)?.isEnabled = signInBean.todaySignedIn != true

        // With no rewards, the day list keeps its previous data.
        val rewards = signInBean.rewards ?: return
        // Walking backwards: every day before today is selected, today only once signed in.
        var foundToday = false
        for (index in rewards.indices.reversed()) {
            val reward = rewards[index]
            if (reward.isToday == true) {
                foundToday = true
                reward.isSelected = signInBean.todaySignedIn == true
                continue
            }
            // Example with seven days and today at index 3: indices 6 to 4 stay unselected, index
            // 3 follows todaySignedIn, and indices 2 to 0 are selected. If no reward has isToday,
            // none is selected.
            reward.isSelected = foundToday
        }
        dayAdapter.setNewData(rewards)
    }

    private fun applyUserTasks(tasks: List<TaskItemBean>) {
        val onceTasks = mutableListOf<TaskItemBean>()
        val dailyTasks = mutableListOf<TaskItemBean>()
        // Type 2 marks a one-time task; everything else is listed as daily.
        tasks.forEach { task ->
            if (task.type == 2) onceTasks.add(task) else dailyTasks.add(task)
        }
        // Both adapters are replaced on every load, so an empty list clears its section.
        onceAdapter.setNewData(onceTasks)
        dailyAdapter.setNewData(dailyTasks)
    }

    /**
     * Matches on task id; an id with no case falls to else, which opens the task's url through
     * ACTION_VIEW.
     */
    private fun handleTaskClick(task: TaskItemBean) {
        when (task.id) {
            // TaskCenterRouteCallback handles the response. needsRefresh is set right after the
            // request is sent, not on success.
            1005 -> {
                showLoading()
                LiveApi.requestCached(
                    this,
                    "live-api/v2.3.0/rooms/getHottest",
                    linkedMapOf("clientType" to "1"),
                    null,
                    TaskCenterRouteCallback(this, StringDataResult::class.java)
                )
                needsRefresh = true
            }

            1007 -> {
                // The result of setAuthorization goes to a StickerCreateCallback built with six
                // null arguments.
                LiveApi.setAuthorization(
                    this,
                    1003,
                    StickerCreateCallback(this, null, null, null, null, null, null, BooleanDataResult::class.java)
                )
                needsRefresh = true
            }

            1001 -> {
                // The real-name screen receives a RealNameState built from two zeros under the
                // extra real_name_state.
                val state = RealNameState(0, 0)
                startActivity(
                    Intent(this, RealNameActivity::class.java).apply {
                        putExtra("real_name_state", state)
                    }
                )
                needsRefresh = true
            }

            1006 -> {
                // MainActivity gets this list under navigate_to_main_fragments: two fragment
                // simple names, then a string. This branch leaves needsRefresh unset, so coming
                // back shows the old data.
                val keys = arrayListOf(
                    MatchLiveTabFragment::class.java.simpleName,
                    MatchLiveFragment::class.java.simpleName,
                    "1"
                )
                startActivity(
                    Intent(this, MainActivity::class.java).apply {
                        putExtra("navigate_to_main_fragments", keys)
                    }
                )
            }

            1002, 1003, 1004 -> {
                startActivity(Intent(this, MyInfoActivity::class.java))
                needsRefresh = true
            }

            1012 -> {
                // Same sign-in as tvSignImmediately; needsRefresh is left unchanged.
                LiveApi.signIn(this, TaskCompletedCallback(this, CompletedResult::class.java))
            }

            1008, 1010, 1011 -> {
                // Same extra as the 1006 branch, with the community fragment names and "0"; there
                // is also no refresh on return.
                val keys = arrayListOf(
                    CommunityFragment::class.java.simpleName,
                    CircleTopicFragment::class.java.simpleName,
                    "0"
                )
                startActivity(
                    Intent(this, MainActivity::class.java).apply {
                        putExtra("navigate_to_main_fragments", keys)
                    }
                )
            }

            1009 -> {
                startActivity(Intent(this, VideoListActivity::class.java))
                needsRefresh = true
            }

            else -> {
                // A null url opens nothing but still sets needsRefresh. When no app can handle the
                // url, startActivity throws, and the catch prints the error so the screen stays
                // open.
                task.url?.let { url ->
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                needsRefresh = true
            }
        }
    }
}
