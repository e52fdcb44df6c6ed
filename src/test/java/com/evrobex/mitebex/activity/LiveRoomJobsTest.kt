/*
 * Drives the live room end to end under Robolectric against the local server. Each test starts the
 * server, clears the stored user and SpamGuard's history, opens room 1001 through RoomTabs, and
 * pumps AppServer.runUntil until the screen reflects a server or IM change. Helpers read the
 * wallet balance and the room's heat straight from LiveApi so that tests can compare values before
 * and after an action. Tests must wait for the chat fragment's adapter before touching chat views.
 * Tests that need a user call logIn first. Every opened room controller is kept in rooms so that
 * the @After hook can pause, stop and destroy it.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.fragment.LiveChatFragment
import app.live.adapter.CastScreenDeviceAdapter
import app.live.util.ChatImManager
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.SpamGuard
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.live.util.XP2PManager
import app.ui.dialog.CastScreenDialog
import app.ui.dialog.ChatUserMenuDialog
import app.ui.dialog.RedPacketDialog
import app.ui.dialog.SingleChoiceDialog
import app.ui.dialog.ToastDialog
import cn.jzvd.Jzvd
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.AppServer.logIn
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.GetRedEnvelopesParams
import com.evrobex.mitebex.model.RoomDetailResult
import com.evrobex.mitebex.model.StringDataResult
import com.lzf.easyfloat.core.FloatingWindowManager
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import localserver.LocalApiServer
import org.cybergarage.upnp.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** The live room's jobs from the home tab, against the local server and the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomJobsTest {
    /**
     * The Robolectric application, used as the context for direct LiveApi calls and for system
     * services.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        // The server is started before each test, ahead of any request the room makes while
        // opening.
        AppServer.start()
        // Saving null leaves each test logged out unless it calls logIn.
        UserSession.instance.saveUserInfo(null)
        // The flood guard's history is shared state, so messages sent in an earlier test would
        // otherwise count toward this test's limit.
        SpamGuard.history.clear()
    }

    /**
     * Holds the controller of every room opened through openRoom, so that closeRooms can tear each
     * one down.
     */
    private val rooms = mutableListOf<ActivityController<*>>()

    /** The rooms leave their IM groups, as the app's screens do when they close. */
    @After
    fun closeRooms() = rooms.forEach { it.pause().stop().destroy() }

    /**
     * Asks the server for the wallet balance and pumps AppServer.runUntil until the callback sets
     * answer. The data string is parsed as an Int, so a non-numeric reply throws
     * NumberFormatException.
     */
    private fun balance(): Int {
        var answer: String? = null
        LiveApi.getWalletBalance(app, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
            override fun handleData(response: StringDataResult) { answer = response.data }
        })
        // runUntil returns false when the condition never holds in time, so the assert fails here
        // instead of at the answer!! below.
        assertTrue(AppServer.runUntil { answer != null })
        return answer!!.toInt()
    }

    private fun openRoom() = RoomTabs.openRoom(rooms)

    private fun chat(room: LiveDetailActivity): LiveChatFragment {
        // Polls every 50 ms until the room has a chat fragment with its adapter. Chat views and
        // rows are read only after this.
        assertTrue(AppServer.runUntil(stepMs = 50) { room.findChatFragment()?.chatAdapter != null })
        return room.findChatFragment()!!
    }

    /**
     * Shorthand lookups that throw on a missing id, one each for a View, an Activity and a Dialog
     * receiver.
     */
    private fun <T : View> View.v(id: Int): T = findViewById(id)!!

    private fun <T : View> android.app.Activity.v(id: Int): T = findViewById(id)!!

    private fun <T : View> android.app.Dialog.v(id: Int): T = findViewById(id)!!

    /** The welcome bar shows once the room's IM group is joined. */
    private fun joined(chat: LiveChatFragment) =
        assertTrue(AppServer.runUntil { chat.requireView().v<TextView>(R.id.tvWelcom).text.contains("球迷小王") })

    /**
     * Collects the text of each chat row that has a chatBean. Rows whose chatBean or text is null
     * are left out.
     */
    private fun LiveChatFragment.texts() = chatAdapter!!.data.mapNotNull { it.chatBean?.text }

    /**
     * Builds the payload of a custom IM message. The pairs become a map, fastjson writes it as a
     * JSON object, and Kotlin encodes the string as UTF-8 bytes.
     */
    private fun custom(vararg pairs: Pair<String, Any?>) = com.alibaba.fastjson.JSON.toJSONString(mapOf(*pairs)).toByteArray()

    /**
     * Reads room 1001's heat from the room detail API, waiting the same way as balance.
     */
    private fun heat(): Long {
        var heat: Long? = null
        LiveApi.getRoomDetail(app, 1001, object : ResultCallback<RoomDetailResult>(RoomDetailResult::class.java) {
            override fun handleData(response: RoomDetailResult) { heat = response.data!!.heat }
        })
        assertTrue(AppServer.runUntil { heat != null })
        return heat!!
    }

    @Test
    fun roomLoadsItsDetailCountsTheVisitAndHandsThePlayerTheStream() {
        // Heat is read before the room opens, so that the single increment from this visit can be
        // checked below.
        val before = heat()
        val room = openRoom()
        val player = room.player!!
        // The player fills roomDetailBean once the detail request returns, and the checks below
        // depend on it.
        assertTrue(AppServer.runUntil { player.roomDetailBean != null })
        assertEquals(before + 1, heat())
        assertEquals(1001L, player.roomId)
        assertEquals("绿茵解说阿杰", player.v<TextView>(R.id.tvUserName).text.toString())
        // The played URL starts with the room's FLV stream on the local server. It also equals
        // XP2PManager's proxy form of the original URL, so the player is handed the converted
        // address.
        assertTrue(player.jzDataSource.currentUrl.toString().startsWith("${LocalApiServer.base}/live/1001.flv"))
        assertEquals(XP2PManager.instance.toProxyUrl(player.originalPlayUrl), player.jzDataSource.currentUrl.toString())

        // at 720x1280 the player, the tabs and the chat with its rows are on screen; the data button opens its panel there
        val rows = chat(room).requireView().v<RecyclerView>(R.id.rvChatRecyclerView)
        // At least one chat row and the match info must be present before the layout checks;
        // otherwise rows.childCount could be zero.
        assertTrue(AppServer.runUntil(stepMs = 50) { room.ballInfo != null && rows.adapter!!.itemCount > 0 })
        // Lays the room out, then counts a view as on screen when it is shown, has a height, and
        // its bottom in window coordinates is at most 1280. For example, a view with its top at
        // 1100 and a height of 200 ends at 1300 and fails.
        fun onScreen(id: Int) = AppServer.layOut(room).let {
            val v = room.v<View>(id)
            v.isShown && v.height > 0 && IntArray(2).also { v.getLocationInWindow(it) }[1] + v.height <= 1280
        }
        assertTrue(onScreen(R.id.playerContainer) && onScreen(R.id.miLiveTabs) && onScreen(R.id.rvChatRecyclerView) && rows.childCount > 0)
        room.v<View>(R.id.rlDataBtn).performClick()
        assertTrue(onScreen(R.id.vpDataContentViewPager))
        room.v<View>(R.id.ivPullDataDown).performClick() // and its pull-down closes it once its animation has run
        // Drawing the decor view into a 720x1280 bitmap on each step lets the closing animation
        // advance until the data container stops being shown.
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888))
        assertTrue(AppServer.runUntil(stepMs = 50) { room.window.decorView.draw(frame); !room.v<View>(R.id.clDataContainer).isShown })
        // the match's odds show in a banner that leaves after 45 seconds
        assertTrue(AppServer.runUntil(stepMs = 50) { room.v<View>(R.id.horseRaceContainer).visibility == View.VISIBLE })
        // Polls once a second for up to 50 seconds, enough to cover the banner's 45 seconds on
        // screen.
        assertTrue(AppServer.runUntil(stepMs = 1000, timeoutMs = 50000) { room.v<View>(R.id.horseRaceContainer).visibility == View.GONE })

        // the tiny window takes the playing player out of the room, and the room takes it back
        player.state = Jzvd.STATE_PLAYING // no media plays here
        // Grants the overlay permission so that the floating window can be created when the
        // tiny-window button is tapped.
        ShadowSettings.setCanDrawOverlays(true)
        AppServer.tap(player.v(R.id.tvOpenTiny))
        assertTrue(room.isFinishing)
        // Once the room finishes, the same player object hangs under the layout view of the
        // floating helper registered as "LiveDetailActivity".
        assertTrue(player.parent === FloatingWindowManager.getHelper("LiveDetailActivity")!!.config.layoutView)
        val again = openRoom()
        // Opening the room again reuses that player with screen 0, and the floating helper is
        // removed.
        assertTrue(again.player === player && player.screen == 0)
        assertEquals(null, FloatingWindowManager.getHelper("LiveDetailActivity"))

        // full screen: the football room's events bar draws each side's events along the 90 minutes
        player.v<View>(R.id.fullscreen).performClick()
        // The events bar container appears only after the full-screen switch has run.
        assertTrue(AppServer.runUntil { player.findViewById<View>(R.id.clEventBarContainer)?.visibility == View.VISIBLE })
        // Each step lays the room out again. Each bar counts as drawn once it holds at least one
        // ImageView child.
        assertTrue(AppServer.runUntil { AppServer.layOut(again); listOf(R.id.lebHomeEventBar, R.id.lebAwayEventBar).all { bar ->
            player.v<ViewGroup>(bar).let { g -> (0 until g.childCount).any { g.getChildAt(it) is ImageView } } } })
    }

    @Test
    fun chatShowsHistoryAndTheWelcomeSendsAndShowsWhatOthersSay() {
        // A logged-in user is needed to send messages and gifts.
        logIn()
        val chat = chat(openRoom())
        joined(chat)
        // This line is part of the room's chat history, so its arrival shows that the history has
        // loaded.
        assertTrue(AppServer.runUntil { "今晚曼城能赢吗" in chat.texts() })
        val input = chat.requireView().v<EditText>(R.id.acetInput)
        input.setText("曼城加油")
        // Sending is triggered by the keyboard's send action; afterwards the input field is
        // expected to be emptied.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertTrue(AppServer.runUntil { "曼城加油" in chat.texts() })
        assertEquals("", input.text.toString())
        chat.requireView().v<View>(R.id.ivOpenEmoji).performClick()
        val emojis = chat.requireView().v<RecyclerView>(R.id.rvEmojiLayout)
        // The emoji list is measured and laid out by hand so that a view holder exists at position
        // 0 to click.
        emojis.measure(0, 0); emojis.layout(0, 0, 1080, 600)
        emojis.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first emoji goes out as a chat row of type 5 with the text "[赞]".
        assertTrue(AppServer.runUntil { chat.chatAdapter!!.data.last().chatBean!!.let { it.type == 5 && it.text == "[赞]" } })
        // Posts a text message to group "1001" as another user. It reaches the chat through the
        // room's IM listener.
        V2TIMManager.getInstance().postGroupMessage("1001", V2TIMUserFullInfo("100000010002", "篮球老李", null, 1), "进球了", null)
        assertTrue(AppServer.runUntil { "进球了" in chat.texts() })
    }

    @Test
    fun giftIsBoughtWithTheBalanceAndOthersGiftsPlayFullScreen() {
        logIn()
        val room = openRoom()
        val chat = chat(room)
        val view = chat.requireView()
        view.v<View>(R.id.ivPushGift).performClick()
        val shown = view.v<TextView>(R.id.tvRemainderDiamondNum)
        // Waits until the gift panel has its six gifts and the balance text is filled in.
        assertTrue(AppServer.runUntil { chat.giftAdapter?.data?.size == 6 && shown.text.isNotEmpty() })
        val before = balance()
        // The panel's balance must match the wallet API's.
        assertEquals(before.toString(), shown.text.toString())
        chat.giftAdapter!!.selectedPosition = 1 // 足球, 10 diamonds
        view.v<EditText>(R.id.acetGiftInput).setText("3")
        view.v<View>(R.id.tvConfirmNum).performClick()
        // A condition that never holds just pumps the looper for 500 ms. The false result is
        // ignored.
        AppServer.runUntil(timeoutMs = 500) { false } // the panel reloads the balance
        view.v<View>(R.id.tvDoSendGift).performClick()
        // Three gifts at 10 diamonds each cost 30, so a balance of 500 would show 470.
        assertTrue(AppServer.runUntil { shown.text.toString() == (before - 30).toString() })
        assertEquals(before - 30, balance())
        // The sender's own chat row records the count of 3.
        assertEquals(3, chat.chatAdapter!!.data.last().chatBean!!.giftNum)

        // The room must have joined its group before the custom message below can reach it.
        joined(chat)
        // A custom message with businessType userGiftGiving and giftId 5 tells the room that
        // another user sent a gift.
        V2TIMManager.getInstance().postGroupMessage("1001", V2TIMUserFullInfo("100000010002", "篮球老李", null, 1), null,
            custom("businessType" to "userGiftGiving", "giftId" to 5, "giftNum" to 1, "roomId" to 1001, "uid" to "100000010002", "nickname" to "篮球老李"))
        // 篮球老李's sports car (a full-screen gift): its animation is shown, then put away once played
        val full = room.v<SVGAImageView>(R.id.sivFullScreenGift)
        // The full-screen gift view stays GONE until a full-screen gift plays.
        assertEquals(View.GONE, full.visibility)
        // After playing, the view is left INVISIBLE rather than GONE, and the room's playing queue
        // is empty.
        assertTrue(AppServer.runUntil(stepMs = 100) { full.visibility == View.INVISIBLE && room.playingGifts.isEmpty() })
        // The gift also adds a chat row of type 6 under the sender's nickname.
        assertEquals(6 to "篮球老李", chat.chatAdapter!!.data.last().chatBean!!.let { it.type to it.nickname })
    }

    @Test
    fun giftCountTakesWholePositiveNumbersOnly() {
        logIn()
        val view = chat(openRoom()).requireView()
        view.v<View>(R.id.ivPushGift).performClick()
        val count = view.v<TextView>(R.id.tvSendGiftNum)
        // Each entry breaks the rule in a different way: a fraction, a negative number, zero and a
        // non-number. Each must raise the invalid-count toast and leave the count at 1.
        for (typed in listOf("2.5", "-3", "0", "abc")) {
            view.v<EditText>(R.id.acetGiftInput).setText(typed)
            // Clearing lastToastTime lifts the app's pause between toasts, so that every loop pass
            // can show its own toast.
            ToastUtils.lastToastTime = 0
            view.v<View>(R.id.tvConfirmNum).performClick()
            assertEquals(app.getString(R.string.gift_num_invalid), ShadowToast.getTextOfLatestToast())
            assertEquals("1", count.text.toString())
        }
        view.v<EditText>(R.id.acetGiftInput).setText("12")
        view.v<View>(R.id.tvConfirmNum).performClick()
        assertEquals("12", count.text.toString())
    }

    @Test
    fun redPacketIsSentFromTheBalanceAndGrabbedOnce() {
        logIn()
        val room = openRoom()
        val chat = chat(room)
        chat.requireView().v<View>(R.id.ivSendRedPacket).performClick()
        // Pulls started activities in order until the red packet editor's intent appears.
        // generateSequence stops at the first null, so first throws if the editor was never
        // started.
        val intent = generateSequence { shadowOf(chat.requireActivity()).nextStartedActivity }.first { it.component?.className == EditRedPacketActivity::class.java.name }
        assertEquals(1001L, intent.getLongExtra("ANCHOR_ROOM_ID", 0))
        // The editor is built from the same intent, which carries the room id checked above.
        val edit = Robolectric.buildActivity(EditRedPacketActivity::class.java, intent).setup().get()
        // the remaining count and the titles (the form's message) have come
        assertTrue(AppServer.runUntil { edit.v<TextView>(R.id.tvRemainRedPacketTime).text.isNotEmpty() && (edit.v<ViewGroup>(R.id.rivMessage).getChildAt(0) as TextView).text.isNotEmpty() })
        val before = balance()
        edit.v<View>(R.id.rivType).performClick()
        (ShadowDialog.getLatestDialog() as SingleChoiceDialog).listener!!.onItemSelected(1) // 普通红包
        edit.v<View>(R.id.rivNum).performClick()
        (ShadowDialog.getLatestDialog() as SingleChoiceDialog).listener!!.onItemSelected(0) // 10
        edit.v<EditText>(R.id.etAmount).setText("100")
        // On success the editor finishes and leaves its parameters in the result intent.
        edit.v<View>(R.id.tvSubmit).performClick()
        assertTrue(AppServer.runUntil { edit.isFinishing })
        // Sending the packet takes its full amount of 100 from the balance.
        assertEquals(before - 100, balance())
        val params = shadowOf(edit).resultIntent.getSerializableExtra("red_packet_params") as GetRedEnvelopesParams
        // The choice at index 1 in the type dialog is sent as type 2.
        assertEquals(2, params.type)

        // the packet shows in the chat, beside the history's emoji, and is grabbed from there
        shadowOf(room).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        val rows = chat.chatAdapter!!
        // Item type 5 is the emoji row from the history, and type 10 is the packet row.
        assertTrue(AppServer.runUntil { rows.data.any { it.itemType == 5 } && rows.data.any { it.itemType == 10 } })
        val list = chat.requireView().v<RecyclerView>(R.id.rvChatRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // An adapter position counts the header rows, so headerLayoutCount is added to the row's
        // index in data.
        AppServer.tap(list.findViewHolderForAdapterPosition(rows.headerLayoutCount + rows.data.indexOfFirst { it.itemType == 10 })!!.itemView.v(R.id.fl_redevelope))
        val dialog = ShadowDialog.getLatestDialog() as RedPacketDialog
        AppServer.tap(dialog.v(R.id.rlReceiveCover1))
        // Opening the packet grants 10 to this user.
        assertTrue(AppServer.runUntil { dialog.v<TextView>(R.id.tvReceiveNum).text.toString() == "10" })
        // The net change is 100 out and 10 back, which leaves before - 90.
        assertEquals(before - 90, balance())
        ToastUtils.lastToastTime = 0
        // A second grab of the same packet must only give the already-received toast and leave the
        // balance unchanged.
        dialog.grabRedEnvelope()
        assertTrue(AppServer.runUntil { ShadowToast.getTextOfLatestToast() == "红包已领取" })
        assertEquals(before - 90, balance())
    }

    @Test
    fun luckDrawStartedByTheAnchorCountsDownInTheRoom() {
        // The luck draw button is offered only to the anchor, and only once luckDrawEnabled is
        // set.
        logIn("13700000001") // the anchor of room 1001
        val anchorChat = chat(openRoom())
        assertTrue(AppServer.runUntil { anchorChat.luckDrawEnabled })
        anchorChat.requireView().v<View>(R.id.ivLuckDraw).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).listener.onConfirm()

        // Switching to a viewer, whose own room opening must show the running draw.
        logIn()
        val view = chat(openRoom()).requireView()
        assertTrue(AppServer.runUntil { view.v<View>(R.id.clLuckGroup).visibility == View.VISIBLE })
        val left = view.v<TextView>(R.id.tvLuckText).text.toString()
        // The countdown reads in mm:ss with 29 or 30 minutes, matching a draw that has just
        // started.
        assertTrue(left, left.matches(Regex("(29|30):\\d\\d")))
    }

    @Test
    fun castListsTheRenderersAndHandsThePickedOneTheRoomsUrl() {
        logIn()
        // Only the MediaRenderer device is expected in the cast list; the running MediaServer
        // device must stay out of it.
        val tv = Device("uuid:tv-1", "客厅电视", "urn:schemas-upnp-org:device:MediaRenderer:1")
        val speaker = Device("uuid:sp-1", "音箱", "urn:schemas-upnp-org:device:MediaServer:1")
        speaker.start()
        try {
            val room = openRoom()
            val player = room.player!!
            assertTrue(AppServer.runUntil { player.roomDetailBean != null })
            val net = shadowOf(app.getSystemService(ConnectivityManager::class.java))
            // Connects Wi-Fi as the active network and removes the mobile network.
            net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null) // the cast is for Wi-Fi only
            AppServer.tap(player.v(R.id.tvOpenTv))
            assertTrue(AppServer.runUntil { room.supportFragmentManager.findFragmentByTag("tv_fragment") != null })
            val dialog = room.supportFragmentManager.findFragmentByTag("tv_fragment") as CastScreenDialog
            val list = dialog.requireView().v<RecyclerView>(R.id.content_view)
            val adapter = list.adapter as CastScreenDeviceAdapter
            // Pumps for 300 ms so that the search is already running before the television
            // appears.
            AppServer.runUntil(timeoutMs = 300) { false } // the search runs
            tv.start()
            assertTrue(AppServer.runUntil { adapter.data.map { it.name } == listOf("客厅电视") })
            // The list follows devices going away and coming back. The stop empties it, and the
            // second start adds the device again.
            tv.stop()
            assertTrue(AppServer.runUntil { adapter.data.isEmpty() })
            tv.start()
            assertTrue(AppServer.runUntil { adapter.data.size == 1 })
            // Laid out by hand so that the first row has a view holder to click.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertTrue(AppServer.runUntil { tv.transportState == "PLAYING" })
            // The cast receives the room's HLS address, not the FLV stream that the player uses.
            assertEquals("${LocalApiServer.base}/live/1001.m3u8", tv.transportURI)
        } finally {
            // Both devices are stopped even when an assertion fails, so that they do not carry
            // over into other tests.
            tv.stop(); speaker.stop()
        }
    }

    @Test
    fun userMenuReportsASenderAndHidesABannedOneForTheDay() {
        logIn()
        val chat = chat(openRoom())
        assertTrue(AppServer.runUntil { "今晚曼城能赢吗" in chat.texts() })
        // Takes the first chat row sent by this user id, which is a history message.
        val item = chat.chatAdapter!!.data.first { it.chatBean?.uid == "100000010002" }
        // Each call shows a new menu for that row. Its callback removes the user's messages from
        // the chat.
        val menu = { ChatUserMenuDialog(chat.requireContext(), chat.roomInfo!!, item.chatBean!!, 1) { chat.removeUserMessages(it) }.apply { show() } }
        menu().v<View>(R.id.tvReport).performClick()
        // Reporting first offers three reasons; choosing one ends in a ToastDialog.
        assertTrue(AppServer.runUntil { (ShadowDialog.getLatestDialog() as? SingleChoiceDialog)?.list?.toList() == listOf("广告刷屏", "辱骂他人", "色情低俗") })
        (ShadowDialog.getLatestDialog() as SingleChoiceDialog).listener!!.onItemSelected(1)
        assertTrue(AppServer.runUntil { ShadowDialog.getLatestDialog() is ToastDialog })

        menu().v<View>(R.id.tvBan).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).listener.onConfirm()
        // Confirming the ban records the user in ChatImManager and drops their earlier messages
        // from the chat.
        assertTrue(ChatImManager.isBanned("100000010002"))
        assertFalse("今晚曼城能赢吗" in chat.texts())
        V2TIMManager.getInstance().postGroupMessage("1001", V2TIMUserFullInfo("100000010002", "篮球老李", null, 1), "还在吗", null)
        // Pumps for 500 ms so that the new message would have arrived if it were not filtered.
        AppServer.runUntil(timeoutMs = 500) { false }
        assertFalse("还在吗" in chat.texts())
        // Ban map values hold the day of the ban. A value for another day no longer counts as a
        // ban.
        ChatImManager.getBanMap()["100000010002"] = "2000-01-01" // a ban of another day is over
        assertFalse(ChatImManager.isBanned("100000010002"))
    }

    @Test
    fun anchorMutesASenderWhoThenCannotChatInTheRoom() {
        logIn("13700000001") // the anchor of room 1001
        val chat = chat(openRoom())
        assertTrue(AppServer.runUntil { "今晚曼城能赢吗" in chat.texts() })
        val item = chat.chatAdapter!!.data.first { it.chatBean?.uid == "100000010002" }
        // Only the anchor's menu leads to the silence choices used here.
        ChatUserMenuDialog(chat.requireContext(), chat.roomInfo!!, item.chatBean!!, 1) {}.apply { show() }.v<View>(R.id.tvSilence).performClick()
        // The first choice is a ten-minute mute.
        assertTrue(AppServer.runUntil { (ShadowDialog.getLatestDialog() as? SingleChoiceDialog)?.list?.firstOrNull() == "禁言10分钟" })
        (ShadowDialog.getLatestDialog() as SingleChoiceDialog).listener!!.onItemSelected(0)
        assertTrue(AppServer.runUntil { ShadowDialog.getLatestDialog() is ToastDialog })

        logIn("13900139000", "b38c12de69a74dc943d4873922bab0ab") // 篮球老李
        val muted = chat(openRoom()).requireView().v<EditText>(R.id.acetInput)
        // When the muted user opens the room, the chat input is disabled.
        assertTrue(AppServer.runUntil { !muted.isEnabled })
    }

    @Test
    fun floodGuardHoldsBackTheFourthMessageInFiveSecondsAndARepeatedOne() {
        val now = System.currentTimeMillis()
        // Three different messages sent one second ago fill the window, so a fourth is refused.
        listOf("a", "b", "c").forEach { SpamGuard.history.add(SpamGuard.HistoryMsgBean(it, now - 1000)) }
        assertFalse(SpamGuard.canSend("d"))
        // Moving every entry six seconds further back puts them outside the five-second window,
        // and the fourth is allowed.
        SpamGuard.history.replaceAll { it.copy(time = it.time - 6000) }
        assertTrue(SpamGuard.canSend("d"))
        SpamGuard.history.clear()
        // Three identical messages from six seconds ago are outside the window, yet another "x" is
        // refused as a repeat while "y" passes.
        listOf("x", "x", "x").forEach { SpamGuard.history.add(SpamGuard.HistoryMsgBean(it, now - 6000)) }
        assertFalse(SpamGuard.canSend("x"))
        assertTrue(SpamGuard.canSend("y"))
        // An empty message is refused.
        assertFalse(SpamGuard.canSend(""))
    }
}
