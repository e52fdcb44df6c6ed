/*
 * Screen for creating a topic with a title, body and optional images, sent as one multipart
 * request whose response goes to CreateTopicCallback. Title and content are both required before
 * sending.
 */
package com.evrobex.mitebex.activity

import android.text.TextUtils
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.common.text.util.StringUtils
import app.anchor.detail.ImagePickerActivity
import app.live.util.LiveApi
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.StringDataResult

/**
 * 创建话题
 */
class CreateTopicActivity : ImagePickerActivity() {

    /**
     * Acts as the send action. A missing title uses an inline throttle on the shared ToastUtils
     * time and text: a toast shows only if at least 500 ms have passed and either 3000 ms have
     * passed or the text differs. For example, the same tip 1000 ms after itself is suppressed,
     * while after 3500 ms it shows.
     */
    override fun onImageAddClick() {
        if (findViewById<EditText>(R.id.etTitle)!!.text.isNullOrEmpty()) {
            val tip = "请输入标题"
            if (!TextUtils.isEmpty(tip)) {
                val now = StringUtils.logAndGetTime("show msg:", tip, "msg", "ToastUtils")
                val lastTime = ToastUtils.lastToastTime
                if (now - lastTime >= 500L
                    && (now - lastTime >= 3000L || tip != ToastUtils.lastToastText)) {
                    StringUtils.showToast(tip, 1)
                    ToastUtils.lastToastTime = now
                    ToastUtils.lastToastText = tip
                }
            }
            return
        }
        if (findViewById<EditText>(R.id.etContent)!!.text.isNullOrEmpty()) {
            ToastUtils.showToast(R.string.content_or_image_empty)
            return
        }
        // Stays disabled, with loading shown, until CreateTopicCallback.onFinish reverses both.
        findViewById<TextView>(R.id.tvSend)!!.isEnabled = false
        showLoading()
        val title = findViewById<EditText>(R.id.etTitle)!!.text.toString()
        val content = findViewById<EditText>(R.id.etContent)!!.text.toString()
        LiveApi.postMultipart(this,
            "live-api/v2.0.0/roomtopic/create",
            mutableMapOf<String, Any>().apply {
                val selectedFiles = getSelectedFiles()
                if (selectedFiles.isNotEmpty()) {
                    // The images key is omitted when no files are picked.
                    this["images"] = selectedFiles
                }
                this["title"] = title
                this["content"] = content
            },
            CreateTopicCallback(title,this, StringDataResult::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_topic)
    }
}
