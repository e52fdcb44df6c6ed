/*
 * Robolectric tests drive the community screens as a user would, asserting both on the views and
 * on what the server reports through RoomTabs.ask. Each test logs in, builds its starting screen
 * and clicks views. It then builds the next activity from the intent the last one started and
 * waits with AppServer.runUntil for loads to land. The ids, names and counts asserted (posts 9001
 * to 9003, anchor posts 7004 to 7006, a price of 30) assume the state RoomTabs.reset leaves before
 * each test. Some steps undo their own follow changes at the end.
 */
package com.evrobex.mitebex.activity

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.home.fragment.CircleTopicFragment
import app.home.fragment.CommunityFragment
import app.home.fragment.ExpertSubscriptionFragment
import app.home.fragment.MinePageFragment
import app.home.fragment.TopicListFragment
import app.live.adapter.AnchorAdapter2
import app.live.adapter.AnchorMessageAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.ui.dialog.MessageDialog
import app.ui.dialog.SecretKeyDialog
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorDynamicMsgBeanResult
import com.evrobex.mitebex.model.AnchorMsgBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.CommunityDetailResult
import com.evrobex.mitebex.model.CommunityListResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.view.ZEditText
import mitebex.community.adapter.CircleTopicAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The community jobs from the app's start, against the local server. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {
    /**
     * Shared with RoomTabs; next() reads the started-activity queue of this same object, so every
     * intent the screens start is looked up here.
     */
    private val app = RoomTabs.app

    /**
     * Runs before each test, so no test depends on the follows, unlocks or comments left by
     * another.
     */
    @Before
    fun server() = RoomTabs.reset()

    /**
     * Pops the oldest intent started and not yet taken, or null; each call consumes one, so a
     * second call skips to the next intent.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /**
     * Builds and sets up MainActivity with one index, as text in a string list, under
     * navigate_to_main_fragments. Index 1 leads to a CommunityFragment and 4 to a
     * MinePageFragment, judged by what the tests then find.
     */
    private fun tab(index: Int) = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putStringArrayListExtra("navigate_to_main_fragments", arrayListOf("$index"))).setup().get()

    /**
     * A RecyclerView never laid out binds no rows, so it is measured and laid out at 1000×4000
     * first. The !! fails the test for a position outside the data or below that height.
     */
    private fun RecyclerView.holder(i: Int): View {
        measure(0, 0); layout(0, 0, 1000, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The dialog's button with this text, clicked. */
    private fun Dialog.click(text: String) {
        // Depth-first search from the decor view for the first TextView whose text equals the
        // given text exactly. A ViewGroup yields the first match among its children in order; any
        // other view yields null, and the !! below then fails the test.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(window!!.decorView)!!.performClick()
        // The condition never holds, so this only lets the click's follow-up work run for the full
        // 300 ms; the result is ignored.
        AppServer.runUntil(timeoutMs = 300) { false }
    }

    /**
     * Asks the server for a post's replies and joins their contents with the default ", "
     * separator, or null when there are no rows. Callers test containment on the joined text.
     */
    private fun comments(post: Long) = RoomTabs.ask("live-api/v2.1.0/userDiary/getReply", mapOf("id" to post, "anchorReplyQuery" to false),
        AnchorDynamicMsgBeanResult::class.java) { r -> r.data?.rows?.joinToString { it.content.toString() } }

    /**
     * One long path: circle row, a circle's page, a post read and commented on twice, then the
     * follow feed. Later steps reuse fragments and views found earlier, so the order of steps
     * matters.
     */
    @Test
    fun communityTabListsCirclesAndPostsAndAPostIsReadAndCommented() {
        AppServer.logIn()
        // single() fails when the tab holds no CommunityFragment or more than one.
        val community = tab(1).supportFragmentManager.fragments.filterIsInstance<CommunityFragment>().single()
        val circles = community.childFragmentManager.fragments.filterIsInstance<CircleTopicFragment>().single()
        val tabs = circles.requireView().findViewById<RecyclerView>(R.id.rvTitle)!!
        // The whole name list must match in order, so an extra circle or a swapped order keeps the
        // wait failing.
        assertTrue(AppServer.runUntil { (tabs.adapter as? CircleTopicAdapter)?.data?.map { it.name } == listOf("英超圈", "NBA圈") })
        // the circle row, then the 最新/最热 tabs, above the topic lists
        AppServer.layOut(circles.requireActivity())
        val topicTabs = circles.requireView().findViewById<View>(R.id.miTabs)!!
        // Stacking is checked by edges: the circle row has height, ends above the tabs, and the
        // tabs end above the pager.
        assertTrue(tabs.height > 0 && tabs.bottom <= topicTabs.top && topicTabs.bottom <= circles.requireView().findViewById<View>(R.id.viewPager)!!.top)
        val newest = circles.childFragmentManager.fragments.filterIsInstance<TopicListFragment>().first()
        // Only the last three ids are compared, so posts ahead of them in the newest list do not
        // matter.
        assertTrue(AppServer.runUntil { newest.communityAdapter.data.map { it.id }.takeLast(3) == listOf(9001L, 9002L, 9003L) })

        // a circle opens its own page, with that circle's posts only
        tabs.holder(1).findViewById<View>(R.id.layout_subscribe)!!.performClick()
        // Building from the started intent gives the circle page exactly the extras the subscribe
        // button put in.
        val circle = Robolectric.buildActivity(CommunityCircleListActivity::class.java, next()).setup().get()
        assertEquals("NBA圈", circle.findViewById<TextView>(R.id.tvCircleTitle)!!.text.toString())
        val inCircle = circle.supportFragmentManager.fragments.filterIsInstance<TopicListFragment>().first()
        // Waiting for 9003 as the last row marks the list as loaded. Only then is every row's
        // circle name checked, since an empty list would pass all().
        assertTrue(AppServer.runUntil { inCircle.communityAdapter.data.lastOrNull()?.id == 9003L })
        assertTrue(inCircle.communityAdapter.data.all { it.circleTopicSimpleInfo?.name == "NBA圈" })

        // a post: marked read on the server, its match shown, a comment sent once the real-name check passes
        val read = { RoomTabs.ask("live-api/v2.2/userDiary/getDetailOfCommunity", mapOf("id" to 9001), CommunityDetailResult::class.java) { it.data?.readCount?.toString() } }
        // read re-asks the server on every call. This count is the baseline, and opening the post
        // must raise it by exactly one: 12 before means "13" after, compared as text.
        val before = read()!!.toInt()
        // The position is looked up by id because the newest list can hold more posts than these
        // three.
        newest.requireView().findViewById<RecyclerView>(R.id.rvReplyRecyclerView)!!.holder(newest.communityAdapter.data.indexOfFirst { it.id == 9001L }).performClick()
        val post = Robolectric.buildActivity(CircleDynamicDetailActivity::class.java, next()).setup().get()
        assertTrue(AppServer.runUntil { read() == "${before + 1}" })
        assertEquals("曼城今晚能赢吗", post.tvTitleText.text.toString())
        // Only the end is compared, so whatever the view puts before the league and teams is not
        // checked.
        assertTrue(post.tvMatchInfo.text.toString().endsWith("英超 曼城vs阿森纳"))
        post.findViewById<EditText>(R.id.etInputMsg)!!.setText("曼城必胜")
        post.findViewById<View>(R.id.tvSend)!!.performClick()
        // The comment is checked on the server, not only on screen.
        assertTrue(AppServer.runUntil { comments(9001)!!.contains("曼城必胜") })
        // the comment is drawn, and a tap on it begins a reply to it
        val rows = post.findViewById<RecyclerView>(R.id.rvMessage)!!
        // The new comment is data[0] here but is found in holder(1) below. Adapter positions run
        // one ahead of data indices in this list, the same offset as the 1 + used later.
        assertTrue(AppServer.runUntil { (rows.adapter as AnchorMessageAdapter).data.firstOrNull()?.content == "曼城必胜" })
        AppServer.tap(rows.holder(1).findViewById(R.id.tv_content)!!)
        // A tap on a comment fills the input with "@", the commenter's name and a trailing space,
        // ready for the text appended next.
        assertEquals("@球迷小王 ", post.findViewById<EditText>(R.id.etInputMsg)!!.text.toString())
        post.findViewById<EditText>(R.id.etInputMsg)!!.append("同意")
        post.findViewById<View>(R.id.tvSend)!!.performClick()
        // The reply must carry the first commenter as parentUserName, which shows it went out as a
        // reply and not as a new top-level comment.
        assertTrue(AppServer.runUntil { RoomTabs.ask("live-api/v2.1.0/userDiary/getReply", mapOf("id" to 9001L, "anchorReplyQuery" to false),
            AnchorDynamicMsgBeanResult::class.java) { r -> r.data?.rows?.firstOrNull { it.content == "同意" }?.parentUserName } == "球迷小王" })
        // a comment's first reply, as the server sends it, is listed under it, and a tap on it begins a reply to it
        (rows.adapter as AnchorMessageAdapter).data[0].firstReply = AnchorMsgBean(null, "同意", 0, null, 1L, "球迷小李", null, 0, 1)
        rows.adapter!!.notifyItemChanged(1)
        assertTrue(AppServer.runUntil { post.findViewById<EditText>(R.id.etInputMsg)!!.text.isEmpty() })   // the reply above is sent
        // The comment's row holds its own nested list, whose row 0 is the reply just injected.
        AppServer.tap(rows.holder(1).findViewById<RecyclerView>(R.id.reply_rv)!!.holder(0).findViewById(R.id.tv_content)!!)
        assertEquals("@球迷小李 ", post.findViewById<EditText>(R.id.etInputMsg)!!.text.toString())
        post.findViewById<EditText>(R.id.etInputMsg)!!.append("赞同")
        post.findViewById<View>(R.id.tvSend)!!.performClick()   // the reply is listed under the same comment
        // Two items in the nested list: the injected first reply plus the one just sent.
        assertTrue(AppServer.runUntil { rows.holder(1).findViewById<RecyclerView>(R.id.reply_rv)!!.adapter!!.itemCount == 2 })

        // the followed experts' posts
        community.requireView().findViewById<View>(R.id.tvCommunityFollow)!!.performClick()
        // Gives the switch to the follow feed time to create its fragment before it is looked up.
        AppServer.runUntil(timeoutMs = 300) { false }
        val subscribed = community.childFragmentManager.fragments.filterIsInstance<ExpertSubscriptionFragment>().single()
        // Only ids are compared, and in this exact order.
        assertTrue(AppServer.runUntil { subscribed.communityAdapter.data.map { it.id } == listOf(7001L, 7003L, 7002L) })
    }

    /**
     * Opens post 9002 directly through its CIRCLE_ID extra as the second account. After a full
     * second the comment must still be absent on the server.
     */
    @Test
    fun aCommentWaitsForTheRealNameCheck() {
        AppServer.logIn("13900139000", "b38c12de69a74dc943d4873922bab0ab")
        val post = Robolectric.buildActivity(CircleDynamicDetailActivity::class.java,
            Intent(app, CircleDynamicDetailActivity::class.java).putExtra("CIRCLE_ID", 9002L)).setup().get()
        post.findViewById<EditText>(R.id.etInputMsg)!!.setText("无名评论")
        post.findViewById<View>(R.id.tvSend)!!.performClick()
        // There is nothing positive to wait for, so the whole timeout passes before the absence is
        // checked.
        AppServer.runUntil(timeoutMs = 1000) { false }
        assertTrue(!comments(9002)!!.contains("无名评论"))
    }

    @Test
    fun aPostIsWrittenIntoThePickedCircleAfterTheRealNameCheck() {
        AppServer.logIn()
        val community = tab(1).supportFragmentManager.fragments.filterIsInstance<CommunityFragment>().single()
        community.requireView().findViewById<View>(R.id.llCommunityPost)!!.performClick()
        // peek leaves the intent queued for next() below.
        assertTrue(AppServer.runUntil { shadowOf(app).peekNextStartedActivity() != null })
        val editor = Robolectric.buildActivity(CreateStickerActivity::class.java, next()).setup().get()
        editor.findViewById<View>(R.id.llStickerCircles)!!.performClick()
        // The editor started the picker for a result. Robolectric delivers no result between
        // separately built activities, so receiveResult below hands over the picker's code and
        // intent by hand.
        val pick = shadowOf(editor).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectCircleActivity::class.java, pick.intent).setup().get()
        val circles = select.findViewById<RecyclerView>(R.id.rvSelectCircle)!!
        assertTrue(AppServer.runUntil { circles.adapter!!.itemCount == 2 })
        // Row 1 is the second circle, whose list is queried with circleId 2 at the end.
        circles.holder(1).performClick()
        shadowOf(editor).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        editor.findViewById<EditText>(R.id.etTitle)!!.setText("湖人今晚")
        editor.findViewById<EditText>(R.id.etContent)!!.setText("看好湖人")
        editor.findViewById<View>(R.id.tvSend)!!.performClick()
        // The editor finishing is taken as the sign that the post was sent.
        assertTrue(AppServer.runUntil { editor.isFinishing })
        // first() of page 1 must be the new post, so that list puts the newest first.
        assertEquals("湖人今晚", RoomTabs.ask("live-api/v2.2/userDiary/getDiaryOfCommunity", mapOf("circleId" to 2, "page" to 1, "size" to 20),
            CommunityListResult::class.java) { r -> r.data?.rows?.first()?.title })
    }

    /**
     * An empty editor closes at once on back; one holding only a title stays open behind a
     * ConfirmDialog.
     */
    @Test
    fun onlyADraftThatHoldsSomethingAsksBeforeClosing() {
        AppServer.logIn()
        val empty = Robolectric.buildActivity(CreateStickerActivity::class.java).setup().get()
        empty.onBackPressed()
        assertTrue(empty.isFinishing)
        val draft = Robolectric.buildActivity(CreateStickerActivity::class.java).setup().get()
        draft.findViewById<EditText>(R.id.etTitle)!!.setText("草稿")
        draft.onBackPressed()
        assertTrue(!draft.isFinishing && ShadowDialog.getLatestDialog() is com.evrobex.mitebex.dialog.ConfirmDialog)
        assertEquals("确定退出编辑吗？", (ShadowDialog.getLatestDialog() as com.evrobex.mitebex.dialog.ConfirmDialog).content)
    }

    /**
     * Opens one post of anchor 100000020002 by record id. It returns only once detailBean has
     * loaded, so callers can use rlUnlock and detailBean at once.
     */
    private fun anchorPost(id: Long) = Robolectric.buildActivity(AnchorDynamicDetailActivity::class.java,
        Intent(app, AnchorDynamicDetailActivity::class.java).putExtra("ANCHOR_RECORD_ID", id).putExtra("ANCHOR_ID", 100000020002L)).setup().get()
        .also { p -> assertTrue(AppServer.runUntil { p.detailBean != null }) }

    /**
     * The balance arrives as text; a null or non-numeric answer fails the test through !! or
     * toInt.
     */
    private fun balance() = RoomTabs.ask("live-passport/v1.5.9/wallet/getCurrentUserBalance", emptyMap(), StringDataResult::class.java) { it.data }!!.toInt()

    /**
     * Posts 7006, 7004 and 7005 each unlock a different way: by following, by key and by coupons.
     * The unlock records and a comment's replies are then checked.
     */
    @Test
    fun anchorPostsUnlockByFollowKeyAndCoupons() {
        AppServer.logIn()
        // follow: confirm, the anchor is followed on the server and the post opens
        val byFollow = anchorPost(7006)
        byFollow.rlUnlock.performClick()
        ShadowDialog.getLatestDialog().click("确定")
        assertTrue(AppServer.runUntil { byFollow.detailBean?.visiable == true })
        // The follow is confirmed on the server, not only by the post opening.
        assertEquals("true", RoomTabs.ask("live-api/v1.5.9/attentions/hasFollow", mapOf("uid" to 100000020002), StringDataResult::class.java) { it.data })

        // key: a wrong key keeps it locked, the right one opens it
        val byKey = anchorPost(7004)
        byKey.rlUnlock.performClick()
        val keyDialog = ShadowDialog.getLatestDialog() as SecretKeyDialog
        keyDialog.findViewById<ZEditText>(R.id.etKey)!!.setText("000000")
        // A wrong key only shows the error text; the dialog stays open for a second try.
        assertTrue(AppServer.runUntil { keyDialog.findViewById<TextView>(R.id.tvReport)!!.text.toString() == "密钥错误" })
        keyDialog.findViewById<ZEditText>(R.id.etKey)!!.setText("246810")
        // No confirm click follows the right key: setting the text alone must close the dialog and
        // open the post.
        assertTrue(AppServer.runUntil { !keyDialog.isShowing && byKey.detailBean?.visiable == true })

        // coupons: the server charges the price and the post opens
        val coins = balance()
        val byCoupons = anchorPost(7005)
        byCoupons.rlUnlock.performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.tvLeft)!!.performClick()
        assertTrue(AppServer.runUntil { byCoupons.detailBean?.visiable == true })
        assertEquals(coins - 30, balance())

        // the unlocked posts list of the mine tab
        LiveApi.addAttention(app, 100000020002, ResultCallback<BaseResult>(BaseResult::class.java))
        // addAttention on an anchor already followed makes the server answer "false", so this
        // undoes the follow made above.
        assertTrue(AppServer.runUntil { RoomTabs.ask("live-api/v1.5.9/attentions/hasFollow", mapOf("uid" to 100000020002), StringDataResult::class.java) { it.data } == "false" })
        val unlocked = Robolectric.buildActivity(UnlockRecordActivity::class.java).setup().get()
        // Moving to page 1 makes the pager create the anchor-post records fragment looked up next.
        unlocked.findViewById<ViewPager>(R.id.vpContentViewPager)!!.currentItem = 1
        val list = unlocked.supportFragmentManager.fragments.filterIsInstance<app.home.fragment.AnchorDynamicFragment>().single()
        // isAdded guards against reading the list before the fragment is attached. 7005, unlocked
        // last, comes first; 7006, opened by following, is not a record.
        assertTrue(AppServer.runUntil { list.isAdded && list.mAdapter.data.map { it.id } == listOf(7005L, 7004L) })
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.holder(0).performClick()
        // Here holder(0) is data[0], as this list has no row ahead of its data.
        assertEquals(7005L, next()!!.getLongExtra("ANCHOR_RECORD_ID", 0))

        // a comment with two replies shows its first; its "expand" lists both
        val rows = anchorPost(7001).findViewById<RecyclerView>(R.id.rvMessage)!!
        val comments = rows.adapter as AnchorMessageAdapter
        assertTrue(AppServer.runUntil { comments.data.any { it.content == "分析得到位" } })
        // Plus one for the row ahead of the data, as with holder(1) earlier.
        val row = 1 + comments.data.indexOfFirst { it.content == "分析得到位" }
        // A local function, so each call finds the row's current holder and nested adapter after
        // the expand click rebinds them.
        fun replies() = (rows.holder(row).findViewById<RecyclerView>(R.id.reply_rv)!!.adapter as AnchorMessageAdapter).data.map { it.content }
        assertEquals(listOf("谢谢支持，今晚直播间见"), replies())
        rows.holder(row).findViewById<View>(R.id.expand_replys_tv)!!.performClick()
        // containsAll, so the order of the two replies is not fixed.
        assertTrue(AppServer.runUntil { replies().containsAll(listOf("谢谢支持，今晚直播间见", "同意，小球稳")) })
    }

    @Test
    fun tooFewCouponsOfferTheTaskCenterAndLeaveThePostLocked() {
        AppServer.logIn("13700000001") // an anchor with fewer coupons than the price
        val coins = balance()
        val post = anchorPost(7005)
        post.rlUnlock.performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(R.id.tvLeft)!!.performClick()
        // A second dialog, the ConfirmDialog, must replace the purchase dialog before it can be
        // clicked.
        assertTrue(AppServer.runUntil { ShadowDialog.getLatestDialog() is com.evrobex.mitebex.dialog.ConfirmDialog })
        ShadowDialog.getLatestDialog().click("确定")
        // Confirming leads to the task center, while the post stays locked and no coupons are
        // taken.
        assertEquals(TaskCenterActivity::class.java.name, next()?.component?.className)
        assertEquals(false, post.detailBean?.visiable)
        assertEquals(coins, balance())
    }

    /**
     * The first two followed anchors open in a fixed order. Tapping the first avatar opens room
     * 1001, and unfollowing the second removes its row; the follow is put back at the end.
     */
    @Test
    fun followedAnchorsOpenTheirRoomsAndUnfollowRemovesTheRow() {
        AppServer.logIn()
        val mine = tab(4).supportFragmentManager.fragments.filterIsInstance<MinePageFragment>().single()
        mine.requireView().findViewById<View>(R.id.llMyAnchor)!!.performClick()
        val screen = Robolectric.buildActivity(AnchorOfAttentionActivity::class.java, next()).setup().get()
        val adapter = screen.mAdapter as AnchorAdapter2
        // take(2) ignores any followed anchors after the first two.
        assertTrue(AppServer.runUntil { adapter.data.map { it.userId }.take(2) == listOf(100000020001L, 100000020005L) })
        val rows = screen.findViewById<RecyclerView>(R.id.recycleView)!!
        rows.holder(0).findViewById<View>(R.id.ivAvatarLive)!!.performClick()
        val room = next()!!
        assertEquals(LiveDetailActivity::class.java.name, room.component?.className)
        assertEquals(1001L, room.getLongExtra("room_id_key", 0))

        rows.holder(1).findViewById<View>(R.id.tvAttention)!!.performClick()
        ShadowDialog.getLatestDialog().click("确定")
        // The removed row must be gone while the first row keeps 100000020001, so only the
        // unfollowed anchor left the list.
        assertTrue(AppServer.runUntil { adapter.data.none { it.userId == 100000020005L } && adapter.data.first().userId == 100000020001L })
        assertEquals("false", RoomTabs.ask("live-api/v1.5.9/attentions/hasFollow", mapOf("uid" to 100000020005), StringDataResult::class.java) { it.data })
        // putAttention makes the server report a follow again, restoring the state from before the
        // unfollow.
        LiveApi.putAttention(app, 100000020005, ResultCallback<BaseResult>(BaseResult::class.java))
        assertTrue(AppServer.runUntil { RoomTabs.ask("live-api/v1.5.9/attentions/hasFollow", mapOf("uid" to 100000020005), StringDataResult::class.java) { it.data } == "true" })
    }
}
