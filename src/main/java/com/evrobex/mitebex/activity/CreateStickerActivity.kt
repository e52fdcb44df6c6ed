/*
 * Screen for composing a post: title, body, up to nine picked media, a circle and optionally a
 * match, sent in one request after the images upload. The companion's launch starts it through
 * LiveApi.setAuthorization, and onCreate reads the extras image_path, content_title, match_id and
 * match_type to prefill the draft. Two result launchers, registered in onCreate, fill
 * selectedCircle and matchId/matchType from the picker screens. Closing through finish or back
 * runs isDraftEmpty and asks for confirmation when anything was entered. finishSent and the
 * dialog's confirm call the parent finish directly, so that check does not run again.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import app.anchor.detail.ImagePickerActivity
import app.anchor.detail.StickerCreateCallback
import app.anchor.detail.StickerSendCallback
import app.live.util.LiveApi
import app.live.util.SimpleTextWatcher
import app.live.util.ToastUtils
import com.luck.picture.lib.entity.LocalMedia
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.BooleanDataResult
import com.evrobex.mitebex.model.CircleTopicBean

/**
 * 发帖
 */
class CreateStickerActivity : ImagePickerActivity(), View.OnClickListener {

    /**
     * Entry point for posting. It goes through LiveApi.setAuthorization with request code 1003,
     * and the StickerCreateCallback receives the context and the completion callback.
     */
    companion object {
        fun launch(
            context: Context,
            imagePath: String? = null,
            contentTitle: String? = null,
            circleId: Long? = null,
            matchId: Long? = null,
            matchType: Int? = null,
            callback: (() -> Unit)? = null
        ) {
            LiveApi.setAuthorization(
                context,
                1003,
                StickerCreateCallback(context, imagePath, contentTitle, circleId, matchId,
                    matchType, callback, BooleanDataResult::class.java
                )
            )

        }

        /** Closes the editor after a post was sent, past the draft check of finish(). */
        fun finishFromDialog(activity: CreateStickerActivity) = activity.finishSent()
    }

    /**
     * Calls the parent finish and skips this class's override, so no draft prompt appears.
     */
    private fun finishSent() = super.finish()

    /**
     * Returns a constant 9 to the ImagePickerActivity base.
     */
    override fun getMaxCount(): Int {
        return 9
    }

    /**
     * Null means no match is attached. Set from the match_id extra or the league picker, and sent
     * as matchId only when non-null.
     */
    private var matchId: Long? = null
    private var matchType: Int? = null
    /**
     * Set only by the circle picker. A post cannot be sent while this or its id is null.
     */
    private var selectedCircle: CircleTopicBean? = null

    /**
     * Both launchers are assigned in onCreate, because registerForActivityResult has to be called
     * before the activity is started.
     */
    private lateinit var circleSelectLauncher: ActivityResultLauncher<Intent>
    private lateinit var leagueSelectLauncher: ActivityResultLauncher<Intent>

    /**
     * Any non-empty text, picked file, circle id or match id sends the close through the
     * confirmation dialog instead.
     */
    override fun finish() {
        if (isDraftEmpty()) {
            super.finish()
        } else {
            showExitConfirm()
        }
    }

    /**
     * Same check as finish. It calls super.finish directly, so the override's check is not run a
     * second time.
     */
    override fun onBackPressed() {
        if (isDraftEmpty()) {
            super.finish()
        } else {
            showExitConfirm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_sticker)
        // On RESULT_OK, a missing extra or one that is not a CircleTopicBean gives null. That
        // clears the chosen circle but still shows the label, with empty text.
        circleSelectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val bean =
                    result.data?.getSerializableExtra("SELECT_CIRCLE_ITEM") as? CircleTopicBean
                selectedCircle = bean
                findViewById<TextView>(R.id.tvStickerCircle)?.isVisible = true
                findViewById<TextView>(R.id.tvStickerCircle)?.text = bean?.name
            }
        }
        leagueSelectLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // getLongExtra defaults to 0, so a result without the key stores 0, which
                // isDraftEmpty counts as content. A null data intent stores null.
                matchId = result.data?.getLongExtra("SELECT_LEAGUE_MATCH_ID", 0)
                matchType = result.data?.getIntExtra("SELECT_LEAGUE_MATCH_TYPE", 0)
                findViewById<TextView>(R.id.tvStickerMatch)?.isVisible = true
            }
        }
        val imagePath = intent.getStringExtra("image_path")
        val contentTitle = intent.getStringExtra("content_title")
        val circleId = intent.getLongExtra("circle_id", 0)
        val matchId = intent.getLongExtra("match_id", 0)
        val matchType = intent.getIntExtra("match_type", 0)
        // A prefilled image is added to selectedMedia as a LocalMedia with only its path set.
        if (!imagePath.isNullOrBlank()) {
            selectedMedia.add(LocalMedia().apply {
                path = imagePath
            })
        }
        if (contentTitle != null) {
            findViewById<EditText>(R.id.etTitle)!!.setText(contentTitle)
        }
        // getLongExtra returns 0 when the key is missing, so hasExtra decides. Without match_id
        // the field stays null and the match label is hidden; with match_id=0 it becomes 0 and the
        // label shows.
        this.matchId = matchId.takeIf { intent.hasExtra("match_id") }
        this.matchType = matchType.takeIf { intent.hasExtra("match_type") }
        findViewById<TextView>(R.id.tvStickerMatch)?.isVisible = this.matchId != null
        findViewById<EditText>(R.id.etTitle)!!.addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current title length against 50, e.g. 12 characters gives "12/50".
                findViewById<TextView>(R.id.tvTitleNum)?.text = "${s?.length}/50"
            }
        })
    }

    /**
     * True only when all five parts are empty. A chosen circle alone makes it false and triggers
     * the exit prompt.
     */
    private fun isDraftEmpty(): Boolean {
        return findViewById<EditText>(R.id.etTitle)!!.text.isEmpty()
                && findViewById<EditText>(R.id.etContent)!!.text.isEmpty()
                && getSelectedFiles().isEmpty()
                && selectedCircle?.id == null
                && matchId == null
    }

    /**
     * Confirm calls the parent finish through super@CreateStickerActivity. Calling finish() here
     * would reach the override and, with the draft still filled, open this dialog again.
     */
    private fun showExitConfirm() {
        val dialog = ConfirmDialog(this)
        dialog.setTitle(getString(R.string.app_tip))
        dialog.setContent(getString(R.string.confirm_quit))
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                super@CreateStickerActivity.finish()
            }
        })
        dialog.show()
    }

    /**
     * Acts as the send action. It requires a circle, then either text or at least one file; blank
     * text counts as empty.
     */
    override fun onImageAddClick() {
        if (selectedCircle?.id == null) {
            ToastUtils.showToast(R.string.please_select_circle)
            return
        }
        val content = findViewById<EditText>(R.id.etContent)!!.text.toString()
        val selectedFiles = getSelectedFiles()
        if (content.isNullOrBlank() && selectedFiles.isEmpty()) {
            ToastUtils.showToast(R.string.content_or_image_empty)
            return
        }
        // Disabled before the upload so the button cannot start a second post while this one is in
        // progress.
        findViewById<TextView>(R.id.tvSend)!!.isEnabled = false
        showLoading()
        // Runs after the upload; it holds the uploaded image info, sent as imageInfos only when
        // non-empty. Title and circle are read at this point, while content was captured before
        // the upload.
        uploadImages {
            val title = findViewById<EditText>(R.id.etTitle)!!.text.toString()
            // The !! relies on the circle check at the top of this method.
            val circleId: Long = selectedCircle!!.id!!
            // Copied into local vals so the null checks below can smart-cast. Kotlin does not
            // smart-cast mutable properties.
            val matchId = matchId
            val matchType = matchType
            LiveApi.postRequest(this,
                "live-api/v2.2/userDiary/createPostings",
                mutableMapOf<String, Any>().apply {
                    if (!it.isNullOrEmpty()) {
                        this["imageInfos"] = it
                    }
                    this["title"] = title
                    this["content"] = content
                    this["circleId"] = circleId
                    if (matchId != null) {
                        this["matchId"] = matchId
                    }
                    if (matchType != null) {
                        this["matchType"] = matchType
                    }

                },
                null, StickerSendCallback(this, BaseResult::class.java))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llStickerCircles -> {
                val intent = Intent(this, SelectCircleActivity::class.java)
                // The current circle id is passed to the picker only when one is already chosen.
                selectedCircle?.id?.let {
                    intent.putExtra("SELECT_CIRCLE_ID", it)
                }
                circleSelectLauncher.launch(intent, null)
            }
            R.id.llStickerMatches -> {
                leagueSelectLauncher.launch(Intent(this, SelectLeagueActivity::class.java), null)
            }
        }
    }

    /**
     * Listeners are attached after super.initView has run.
     */
    override fun initView() {
        super.initView()
        findViewById<LinearLayout>(R.id.llStickerCircles)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llStickerMatches)?.setOnClickListener(this)
    }

}
