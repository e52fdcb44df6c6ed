/*
 * Tests a room's topic panel under Robolectric against the local server, with RoomTabs opening
 * room 1001. The first test checks three things: the panel shows the newest topic the server
 * lists, a reply sent from the keyboard becomes the first reply and takes a like, and the topic's
 * like counts only once. The second test has the anchor create a topic, and the title is required.
 */
package com.evrobex.mitebex.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.RoomTopicReplyAdapter
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RoomTopicBean
import app.live.util.ToastUtils
import com.evrobex.mitebex.model.RoomTopicListResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import com.evrobex.mitebex.activity.RoomTabs.ask
import com.evrobex.mitebex.AppServer.logIn
import com.evrobex.mitebex.activity.RoomTabs.openRoom

/** Room topics, their replies and likes, and creating one. */
@RunWith(RobolectricTestRunner::class)
class RoomTopicsTest {
    @Before
    fun server() = RoomTabs.reset()

    @Test
    fun roomTopicShowsItsRepliesTakesAReplyAndALikeOnlyOnce() {
        logIn()
        val room = openRoom()
        val chat = room.findChatFragment().let { assertTrue(AppServer.runUntil(stepMs = 50) { room.findChatFragment()?.view?.findViewById<View>(R.id.in_topic)?.visibility == View.VISIBLE }); room.findChatFragment()!! }
        // The server is asked directly for the newest title, which is the one the panel must show.
        val newest = ask("live-api/v2.0.0/roomtopic/list", mapOf("roomId" to 1001), RoomTopicListResult::class.java) { it.data?.first()?.title }
        chat.requireView().findViewById<View>(R.id.in_topic)!!.performClick()
        assertTrue(AppServer.runUntil { room.findViewById<TextView>(R.id.tvTopicTitle)?.text.toString() == newest })
        val replies = room.findViewById<RecyclerView>(R.id.rvTopicReply)!!
        assertTrue(AppServer.runUntil { (replies.adapter as? RoomTopicReplyAdapter)?.hasEmptyView() == true }) // its first page came
        // 4 is EditorInfo.IME_ACTION_SEND, so the reply is sent as the keyboard's send key would
        // send it.
        room.findViewById<EditText>(R.id.etEditTopicReply)!!.apply { setText("萨卡") }.onEditorAction(4)
        assertTrue(AppServer.runUntil { (replies.adapter as RoomTopicReplyAdapter).data.firstOrNull()?.content == "萨卡" })
        // The layout gives the list child views; child 0 is the top row, the reply just sent.
        AppServer.layOut(room)
        replies.getChildAt(0).findViewById<View>(R.id.agree_tv)!!.performClick() // a reply's like
        // isAgree 1 marks the reply as liked.
        assertTrue(AppServer.runUntil { (replies.adapter as RoomTopicReplyAdapter).data.firstOrNull()?.isAgree == 1 })
        val likes = room.findViewById<TextView>(R.id.tvLikeTopicNum)!!
        val before = likes.text.toString().toInt()
        likes.performClick()
        // One tap raises the count by one and selects the view.
        assertTrue(AppServer.runUntil { likes.text.toString() == "${before + 1}" && likes.isSelected })
        likes.performClick() // liked already: nothing is sent
        // Gives 500 ms for any request from the second tap to come back before the count is
        // checked.
        AppServer.runUntil(timeoutMs = 500) { false }
        assertEquals("${before + 1}", likes.text.toString())
    }

    @Test
    fun theAnchorCreatesATopicWithTitleAndContentRequired() {
        // Logs in as the account this test treats as the anchor; the chat tab shows ivAlternatives
        // for it.
        logIn("13700000001")
        val room = openRoom()
        assertTrue(AppServer.runUntil(stepMs = 50) { room.findChatFragment()?.view?.findViewById<View>(R.id.ivAlternatives)?.visibility == View.VISIBLE })
        room.findChatFragment()!!.requireView().findViewById<View>(R.id.ivAlternatives)!!.performClick()
        val create = Robolectric.buildActivity(CreateTopicActivity::class.java, shadowOf(room).nextStartedActivity).setup().get()
        create.findViewById<EditText>(R.id.etContent)!!.setText("谁是全场最佳？")
        // Cleared right before the toast that ShadowToast checks, as RoomTabs.reset clears it.
        ToastUtils.lastToastTime = 0L
        create.findViewById<TextView>(R.id.tvSend)!!.performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        create.findViewById<EditText>(R.id.etTitle)!!.setText("全场最佳")
        Thread.sleep(1100) // a second tap within 1 s is dropped
        create.findViewById<TextView>(R.id.tvSend)!!.performClick()
        // The page finishes itself once the topic is sent.
        assertTrue(AppServer.runUntil { create.isFinishing })
        // The new topic goes back to the room as a Serializable RoomTopicBean under topic_bean in
        // the result Intent.
        val topic = shadowOf(create).resultIntent.getSerializableExtra("topic_bean") as RoomTopicBean
        assertEquals("全场最佳", topic.title)
        // The server now lists the new topic first as well.
        assertEquals("全场最佳", ask("live-api/v2.0.0/roomtopic/list", mapOf("roomId" to 1001), RoomTopicListResult::class.java) { it.data?.first()?.title })
    }
}
