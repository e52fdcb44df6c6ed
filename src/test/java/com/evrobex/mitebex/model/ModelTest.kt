/*
 * Checks the app's model classes under Robolectric. fastjson fills result types from server JSON,
 * including nested rows and an absent field, which is left null. League tables put into an Intent
 * come back with their rows after a trip through a Parcel. A match's events come back equal after
 * Java serialization.
 */
package com.evrobex.mitebex.model

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.activity.competitiondetails.bean.Event
import com.evrobex.mitebex.activity.competitiondetails.bean.FbEventBean
import com.evrobex.mitebex.activity.competitiondetails.bean.FbMatchInfo
import com.evrobex.mitebex.activity.competitiondetails.bean.VideoMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    @Test
    fun serverAnswersParseIntoTheirTypedPayloads() {
        val feedbacks = JSON.parseObject(
            """{"code":200,"msg":"ok","data":{"rows":[{"id":7,"content":"slow","images":["a.png"]}],"page":1,"pages":3}}""",
            FeedbacksResult::class.java
        )
        // code 200 in the JSON makes isSuccess true.
        assertTrue(feedbacks.isSuccess)
        assertEquals(3, feedbacks.data.pages)
        val feedback = feedbacks.data.rows[0]
        assertEquals(7L, feedback.id)
        assertEquals(listOf("a.png"), feedback.images)
        // replyContent is absent from the JSON, so it stays null.
        assertNull(feedback.replyContent)

        val comments = JSON.parseObject(
            """{"code":200,"data":{"total":1,"rows":[{"id":3,"content":"hi","createdTime":1700000000,"firstReply":{"content":"re"}}]}}""",
            AnchorDynamicMsgBeanResult::class.java
        )
        val comment = comments.data!!.rows[0]
        assertEquals(1700000000L, comment.createdTime)
        // firstReply is a nested object, parsed into its own type.
        assertEquals("re", comment.firstReply.content)
    }

    @Test
    fun leagueTablesAndMatchEventsHandedOnKeepTheirRows() {
        val table = HomeDataBkLeagueBean().apply {
            add(HomeDataBkLeagueBeanItem(teamName = "Lakers", ranking = "1"))
            add(HomeDataBkLeagueBeanItem(teamName = "Celtics", ranking = "2"))
        }
        val leagues = HomeDataBean().apply { add(HomeDataBeanItem(1, "36", 1, 0, null, "英超", null, listOf("2024"))) }
        val bundle = Bundle()
        bundle.putParcelable("HOME_DATA_FIFA_UEFA_DATA_INFO", table)
        bundle.putParcelable("leagues", leagues)
        val parcel = Parcel.obtain()
        Intent().putExtras(bundle).writeToParcel(parcel, 0)
        // Rewinds the parcel to its start so CREATOR reads back what writeToParcel wrote, the way
        // an Intent is read when it crosses processes.
        parcel.setDataPosition(0)
        val received = Intent.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("Lakers", "Celtics"), received.getParcelableExtra<HomeDataBkLeagueBean>("HOME_DATA_FIFA_UEFA_DATA_INFO")!!.map { it.teamName })
        // The copy that is read back is a new object, so this passes only if HomeDataBean's equals
        // compares contents and not identity.
        assertEquals(leagues, received.getParcelableExtra<HomeDataBean>("leagues"))
        parcel.recycle()

        // a match's events with their video go through Java serialization whole
        val events = FbEventBean(FbMatchInfo(2, "下半场"), listOf(Event(1, "1", 1, "进球", "23", VideoMsg(id = "9"))))
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(events) }.toByteArray()
        // Equality here also needs FbEventBean's equals to compare contents.
        assertEquals(events, ObjectInputStream(ByteArrayInputStream(bytes)).readObject())
    }
}
