/*
 * Drives the mine tab and the screens it leads to under Robolectric. Before each test the local
 * AppServer starts and a user logs in. Each test builds its own activities and waits with
 * AppServer.runUntil for state that comes from the server, such as a balance, a list size or an
 * unread count. It then takes the Intent that the shadow application recorded as started and
 * builds the next screen from it. serverString reads a value straight from the server so the UI
 * can be compared with it. Tests share app-wide state, such as ChatImManager fields,
 * ActivityJumpGuard.lastStartTime and the IM login, so some tests set that state before they act.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.fragment.MinePageFragment
import app.live.adapter.MessageCategoryAdapter
import app.live.adapter.SystemMessageContentAdapter
import app.live.adapter.TaskProgressAdapter
import app.live.util.ActivityJumpGuard
import app.live.util.ChatImManager
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.chat.ChatListActivity
import com.evrobex.mitebex.activity.chat.PrivateChatSettingActivity
import com.evrobex.mitebex.dialog.SetChatPasswordDialog
import com.evrobex.mitebex.model.ChatUserInfo
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.view.ZEditText
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The mine tab's jobs from the app's start, against the local server. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    /**
     * The Robolectric application, used to build Intents, read strings and, through its shadow,
     * see which activities were started.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test: the server starts first and then the login, so every test begins with
     * a session.
     */
    @Before
    fun logIn() {
        AppServer.start()
        AppServer.logIn()
    }

    /**
     * Posts to the path with no body, then blocks in runUntil until the callback has set data, so
     * the server's answer comes back synchronously. A null data field becomes an empty string,
     * which keeps data non-null and ends the wait. If no callback arrives, the assertion fails
     * instead of returning null.
     */
    private fun serverString(path: String): String? {
        var data: String? = null
        LiveApi.postRequestDefault(app, path, null, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
            override fun handleData(response: StringDataResult) { data = response.data ?: "" }
        })
        assertTrue(AppServer.runUntil { data != null })
        return data
    }

    /**
     * Opens MainActivity with "4" in navigate_to_main_fragments and returns the one
     * MinePageFragment it holds. single() fails the test if there are none or several.
     */
    private fun mineTab(): MinePageFragment {
        val intent = Intent(app, MainActivity::class.java).putStringArrayListExtra("navigate_to_main_fragments", arrayListOf("4"))
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return main.supportFragmentManager.fragments.filterIsInstance<MinePageFragment>().single()
    }

    /**
     * Pops the next started activity from the application's shadow, so each call uses up one
     * Intent. Null means nothing was started since the last pop.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    @Test
    fun mineTabShowsProfileAndBalanceAndOpensMessages() {
        val mine = mineTab()
        // A fresh server read is taken on every round of the wait, so this passes once the tab
        // shows the same balance the wallet endpoint returns.
        assertTrue(AppServer.runUntil { mine.view?.findViewById<TextView>(R.id.ctvDiamonNum)?.text?.toString() == serverString("live-passport/v1.5.9/wallet/getCurrentUserBalance") })
        assertEquals("球迷小王", mine.requireView().findViewById<TextView>(R.id.tvUserName)!!.text.toString())
        // laid out on a phone-sized screen, each entry shows with a size
        AppServer.layOut(mine.requireActivity())
        // Every entry must have a positive width and height, which catches an entry that is gone
        // or has zero size.
        for (id in listOf(R.id.rlUserAvatar, R.id.llMyNames, R.id.llMyShare, R.id.llMyFeedback, R.id.llMySetting, R.id.llMyAnchor, R.id.llMyMessage, R.id.llMyChatList))
            assertTrue(mine.requireView().findViewById<View>(id)!!.run { width > 0 && height > 0 })
        mine.requireView().findViewById<android.view.View>(R.id.llMyMessage)!!.performClick()
        assertEquals(MessageCategoryActivity::class.java.name, next()?.component?.className)
    }

    @Test
    fun categoryClickMarksReadAndListRoutesByType() {
        // The unread total before any click, so the drop caused by opening one category can be
        // checked.
        val unread = serverString("live-passport/v1.5.9/systemMessage/getUnreadTotalCount")!!.toInt()
        val categories = Robolectric.buildActivity(MessageCategoryActivity::class.java).setup().get()
        val rv = categories.findViewById<RecyclerView>(R.id.rvCategoryRecyclerView)!!
        val adapter = rv.adapter as MessageCategoryAdapter
        // Waits for the three categories to load. The one with id 3 is then clicked, and its count
        // must fall to zero.
        assertTrue(AppServer.runUntil { adapter.data.size == 3 })
        val expert = adapter.data.indexOfFirst { it.id == 3L }
        val before = adapter.data[expert].unreadCount
        // A RecyclerView binds view holders only after measure and layout. Without this step,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(expert)!!.itemView.performClick()
        assertTrue(AppServer.runUntil { adapter.data[expert].unreadCount == 0 })
        // The server total must drop by exactly that category's count. For example, a total of 7
        // with 3 in the category must leave "4".
        assertEquals((unread - before).toString(), serverString("live-passport/v1.5.9/systemMessage/getUnreadTotalCount"))

        // the list of that category: a time header, then the messages; each routes by its type
        val list = Robolectric.buildActivity(MessageListActivity::class.java, next()).setup().get()
        val items = list.findViewById<RecyclerView>(R.id.rvMessageRecyclerView)!!
        val messages = items.adapter as SystemMessageContentAdapter
        // Rows of itemType 2 are messages, apart from the time header. Two of them must load
        // before clicking.
        assertTrue(AppServer.runUntil { messages.data.count { it.itemType == 2 } == 2 })
        items.measure(0, 0); items.layout(0, 0, 1000, 4000)
        // getValue below throws for any subCategoryId that is not a key here, so a message from
        // another subcategory fails the test.
        val expected = mapOf(9 to (ExpertPageActivity::class.java to "expert_id"), 10 to (MuckrakingActivity::class.java to "expert_recommend_id"))
        messages.data.withIndex().filter { it.value.itemType == 2 }.forEach { (i, item) ->
            items.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val started = next()!!
            val (screen, key) = expected.getValue(item.message!!.subCategoryId!!)
            assertEquals(screen.name, started.component?.className)
            // The extra is compared as text, so a numeric extra such as 42L matches the
            // parameterValue "42".
            assertEquals(item.message!!.parameterValue, started.extras!!.get(key).toString())
        }
    }

    @Test
    fun chatPasswordIsSetOnTheServerAndGatesTheChatList() {
        val mine = mineTab()
        // Set to false before the chat-list entry is clicked. Below, that click is expected to
        // raise a second password dialog.
        ChatImManager.directChatEnabled = false
        val setting = SetChatPasswordDialog(mine.requireActivity()).apply { show() }
        assertTrue(AppServer.runUntil { setting.findViewById<TextView>(R.id.ivTitle)!!.text == app.getString(R.string.chat_set_password) })
        // The same six-digit code goes into the same field twice. The server must then report an
        // initialized password, which is polled through serverString.
        setting.findViewById<ZEditText>(R.id.etKey)!!.setText("123456")
        setting.findViewById<ZEditText>(R.id.etKey)!!.setText("123456")
        assertTrue(AppServer.runUntil { serverString("live-api/v2.0.0/chatsetting/hasInitializedPassword") == "true" })

        mine.requireView().findViewById<android.view.View>(R.id.llMyChatList)!!.performClick()
        // The gate must be a new SetChatPasswordDialog. The identity check keeps the earlier
        // setting dialog from passing.
        assertTrue(AppServer.runUntil { ShadowDialog.getLatestDialog() is SetChatPasswordDialog && ShadowDialog.getLatestDialog() !== setting })
        val gate = ShadowDialog.getLatestDialog() as SetChatPasswordDialog
        gate.findViewById<ZEditText>(R.id.etKey)!!.setText("654321")
        // A wrong code shows the old-password error, and next() returning null proves that the
        // chat list was not started.
        assertTrue(AppServer.runUntil { gate.findViewById<TextView>(R.id.tvReport)!!.text == app.getString(R.string.chat_old_password_error) })
        assertEquals(null, next())
        gate.findViewById<ZEditText>(R.id.etKey)!!.setText("123456")
        // Only after the right code closes the gate is ChatListActivity started.
        assertTrue(AppServer.runUntil { !gate.isShowing })
        assertEquals(ChatListActivity::class.java.name, next()?.component?.className)
    }

    @Test
    fun taskCenterSignsInAndTaskButtonsLeadToTheirTabs() {
        val tasks = Robolectric.buildActivity(TaskCenterActivity::class.java).setup().get()
        val sign = tasks.findViewById<TextView>(R.id.tvSignImmediately)!!
        val daily = tasks.findViewById<RecyclerView>(R.id.rvDailyTasks)!!
        // The balance is read as an integer only after the tasks, an enabled sign-in button and a
        // non-empty balance text are all present.
        assertTrue(AppServer.runUntil { (daily.adapter as TaskProgressAdapter).data.isNotEmpty() && sign.isEnabled && tasks.findViewById<TextView>(R.id.ctvBalance)!!.text.isNotEmpty() })
        val balance = tasks.findViewById<TextView>(R.id.ctvBalance)!!.text.toString().toInt()
        sign.performClick()
        // Signing in disables the button and must raise the balance above the value read before.
        assertTrue(AppServer.runUntil { !sign.isEnabled })
        assertTrue(tasks.findViewById<TextView>(R.id.ctvBalance)!!.text.toString().toInt() > balance)

        daily.measure(0, 0); daily.layout(0, 0, 1000, 4000)
        val adapter = daily.adapter as TaskProgressAdapter
        // Maps each task id to the tab name that the started MainActivity Intent must carry first
        // in navigate_to_main_fragments.
        val tabs = mapOf(1006 to "MatchLiveTabFragment", 1008 to "CommunityFragment")
        tabs.forEach { (id, tab) ->
            val pos = adapter.data.indexOfFirst { it.id == id }
            ActivityJumpGuard.lastStartTime = 0L // a second start of MainActivity within 2 s would be dropped
            daily.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.btn_get)!!.performClick()
            assertEquals(tab, next()!!.getStringArrayListExtra("navigate_to_main_fragments")!![0])
        }
    }

    @Test
    fun chatPageSettingsOpenThePrivateChatSettingsOfItsUser() {
        AppServer.logIn("13900139000", "b38c12de69a74dc943d4873922bab0ab") // no chat password (another test sets the first user's)
        ChatImManager.clearImSession(); ChatImManager.joinedMap.clear() // the IM as an earlier test's app left it: started afresh
        mineTab() // the app signs in to the IM as it starts
        // The chat page is opened only once the IM SDK reports a logged-in status.
        assertTrue(AppServer.runUntil { V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED })
        val expert = Intent(app, ExpertPageActivity::class.java).putExtra("expert_id", 100000020001L)
        Robolectric.buildActivity(ExpertPageActivity::class.java, expert).setup().get().findViewById<View>(R.id.tvPrivateMessage)!!.performClick()
        // Peeks rather than pops, so the Intent stays queued for next() on the following line.
        assertTrue(AppServer.runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == TUIC2CChatActivity::class.java.name })
        val chat = Robolectric.buildActivity(TUIC2CChatActivity::class.java, next()).setup().get()
        // Collects the decor view's views that carry this text. single() requires exactly one
        // match, and that view is clicked.
        ArrayList<View>().also { chat.window.decorView.findViewsWithText(it, "设置", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        val settings = Robolectric.buildActivity(PrivateChatSettingActivity::class.java, next()).setup().get()
        // The settings must be for the same uid as the expert whose page started the chat.
        assertEquals(100000020001L, (settings.intent.getSerializableExtra("jqUserInfo") as ChatUserInfo).uid)
        assertTrue(AppServer.runUntil { settings.findViewById<TextView>(R.id.tvUserName)!!.text.toString() == "绿茵解说阿杰" })
    }
}
