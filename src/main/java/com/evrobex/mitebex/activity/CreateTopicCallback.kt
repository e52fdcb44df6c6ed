/*
 * Handles the topic creation response. It shows the server message under the same 500/3000 ms
 * toast throttle, returns the new topic to the caller and closes the screen, and restores the send
 * button and loading state set by CreateTopicActivity.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import app.common.text.util.StringUtils
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RoomTopicBean
import com.evrobex.mitebex.model.StringDataResult

class CreateTopicCallback(
    private val title: String,
    private val activity: CreateTopicActivity,
    resultClass: Class<StringDataResult>
) : ResultCallback<StringDataResult>(resultClass) {

    override fun handleData(result: StringDataResult) {
        val msg = result.msg
        if (!TextUtils.isEmpty(msg)) {
            val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
            val elapsed = now - ToastUtils.lastToastTime
            // Any toast needs a 500 ms gap, and repeating the same text needs 3000 ms; e.g. a
            // different message after 800 ms shows.
            if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                StringUtils.showToast(msg, 1)
                ToastUtils.lastToastTime = now
                ToastUtils.lastToastText = msg!!
            }
        }
        // data is parsed as a Long id. A non-numeric string throws, is caught and logged, and the
        // activity still finishes without a result; null data yields a bean with a null id.
        try {
            val topicId = result.data?.toLong()
            val topicBean = RoomTopicBean(topicId, title)
            activity.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("topic_bean", topicBean)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.finish()
    }

    /**
     * Reverses the disabled send button and loading view set in onImageAddClick.
     */
    override fun onFinish() {
        activity.hideLoading()
        activity.findViewById<TextView>(R.id.tvSend)!!.isEnabled = true
    }

}
