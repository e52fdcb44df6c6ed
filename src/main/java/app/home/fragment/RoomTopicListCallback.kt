/*
 * Saves a room topic list into LiveChatFragment and renders it; a null or empty list leaves the
 * host's stored topics and display unchanged.
 */
package app.home.fragment

import android.util.Log
import com.evrobex.mitebex.model.RoomTopicListResult
import app.live.util.ResultCallback

class RoomTopicListCallback(
        private val host: LiveChatFragment,
        javaClass: Class<RoomTopicListResult>
) : ResultCallback<RoomTopicListResult>(javaClass) {
    override fun handleData(data: RoomTopicListResult) {
        val roomTopics = data.data ?: return
        if (roomTopics.isEmpty()) {
            return
        }
        Log.i(host.logTag, "RoomTopicList Size:" + roomTopics.size)
        host.roomTopics = roomTopics
        host.renderTopics(roomTopics)
    }
}
