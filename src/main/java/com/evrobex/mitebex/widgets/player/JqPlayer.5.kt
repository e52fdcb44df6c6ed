/*
 * Extends BasePlayer with the live-room overlay: slide-out animations for the data and
 * follow-notice buttons, match-data and wallet-balance requests, chat input hints for muted users,
 * and red-envelope danmaku. Playback recovery works as a chain: retryToPlay counts attempts and
 * reads the hex txTime expiry from the stream URL. It then calls retryPlayByUrlTime, which either
 * refreshes the URL through changeDefinition, rotates to the next source type, or restarts the
 * video after three seconds. Network results come back through ResultCallback objects and only
 * touch views found by id, so a missing view is skipped.
 */
package com.evrobex.mitebex.widgets.player

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.FbInfoBeanResult
import com.evrobex.mitebex.activity.competitiondetails.bean.GameInfoResultBean
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserForbiddenViewBean
import com.evrobex.mitebex.utils.GiveRedEnvelopesOnRoomNotify
import com.opensource.svgaplayer.SVGAVideoEntity
import app.live.util.ApiRequester
import app.live.util.CenteredImageSpan
import app.live.util.NumericTimeCallback
import app.live.core.util.ResultCallback
import master.flame.danmaku.controller.IDanmakuView
import java.util.regex.Pattern

import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.ui.widget.DanmakuView

/**
 * Keeps per-room state in public fields, such as the room bean, the retry count and the button
 * states, which the retry, hint and button methods read and update.
 */
class JqPlayer : BasePlayer {
    companion object {
        // 0不动 1在界面 2被推出
        private val FRIEND_NOTICE_BTN_STATE_SHOW = 1
        private val FRIEND_NOTICE_BTN_STATE_PUSH = 2
    }

    @JvmField
    val TAG: String = JqPlayer::class.java.simpleName

    @JvmField
    var roomDetailBean: RoomDetailBean? = null

    /**
     * retryToPlay raises this on each attempt. From 2 up, retryPlayByUrlTime switches the
     * definition instead of replaying; at 3, retryToPlay shows the not-live layer.
     */
    @JvmField
    var retryCounter = 0//尝试播放码流的次数
    /**
     * While true, retryToPlay returns at once, so no further retries are queued.
     */
    @JvmField
    var noLiveisVisibility = false//提示不在直播的图层是否显示

    // 是否在显示实时数据的界面
    @JvmField
    var isShowingRealTimeDataView = false

    //实时数据按钮的状态
    @JvmField
    var currentDataBtnState = 0

    //关注通知按钮的状态
    @JvmField
    var currentFriendBtnState = 0


    //是否禁言相关的
    @JvmField
    var userForbiddenViewBean: UserForbiddenViewBean? = null

    /**
     * Slides the data button right by its own width (translationX 0 → width) over 200 ms. The
     * state check stops a second push from replaying the animation.
     */
    private fun pushDataBtn() {
        if (currentDataBtnState == FRIEND_NOTICE_BTN_STATE_PUSH) return

        findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(R.id.rlFullDataBtn),
            "translationX",
            0f,
            findViewById<RelativeLayout>(R.id.rlFullDataBtn)!!.width.toFloat()
        ).run {
            duration = 200
            start()
        }
        currentDataBtnState = FRIEND_NOTICE_BTN_STATE_PUSH
    }

    /**
     * Same slide as pushDataBtn, but for the follow-notice layout; it records its own state in
     * currentFriendBtnState.
     */
    private fun pushFriendBtn() {
        if (currentFriendBtnState == FRIEND_NOTICE_BTN_STATE_PUSH) return

        findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.llFriendNotice),
            "translationX",
            0f,
            findViewById<LinearLayout>(R.id.llFriendNotice)!!.width.toFloat()
        ).run {
            duration = 200
            start()
        }
        currentFriendBtnState = FRIEND_NOTICE_BTN_STATE_PUSH
    }

    /**
     * Reverse of pushFriendBtn: animates translationX from the view width back to 0, so the layout
     * returns to its resting place.
     */
    private fun pullFriendBtn() {
        if (currentFriendBtnState == FRIEND_NOTICE_BTN_STATE_SHOW) return

        findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.llFriendNotice),
            "translationX",
            findViewById<LinearLayout>(R.id.llFriendNotice)!!.width.toFloat(),
            0f
        ).run {
            duration = 200
            start()
        }
        currentFriendBtnState = FRIEND_NOTICE_BTN_STATE_SHOW
    }


    /**
     * 查询比赛详情
     */
    private fun queryMatchInfo(matchType: Int, matchId: Long, isMatch: Boolean) {
        // Type 1 uses getFbGameData and any other value uses getBkGameData. Both hand the data to
        // onGetMatchInfo with the same arguments.
        if (matchType == 1) {
            ApiRequester.getFbGameData(
                context,
                mapOf("gameId" to matchId),
                0,
                object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {

                    override fun handleData(response: FbInfoBeanResult) {
                        response.data?.run {
                            //只有当在查看实时比赛数据时才更新
                            if (isShowingRealTimeDataView) {
                                onGetMatchInfo(matchType, matchId, isMatch, this)
                            }
                        }
                    }

                },
            )
        } else {
            ApiRequester.getBkGameData(
                context,
                mapOf("gameId" to matchId),
                0,
                object : ResultCallback<GameInfoResultBean>(GameInfoResultBean::class.java) {
                    override fun handleData(response: GameInfoResultBean) {
                        response.data?.run {
                            //只有当在查看实时比赛数据时才更新
                            if (isShowingRealTimeDataView) {
                                onGetMatchInfo(matchType, matchId, isMatch, this)
                            }
                        }
                    }

                },
            )
        }
    }

    private fun queryUserBalance() {
        ApiRequester.getWalletBalance(context, object :
            ResultCallback<StringDataResult>(StringDataResult::class.java) {
            // Passes only non-null responses on to handleData; a null response leaves the shown
            // balance as it was.
            override fun handleNullableData(response: StringDataResult?) {
                if (response != null) {
                    handleData(response)
                }
            }

            override fun handleData(response: StringDataResult) {
                val balance = response.data
                // Anchored number pattern with an optional sign and decimal part, so find()
                // behaves as a full match. "12.50" and "-3" are shown; "12." or "1,000" are
                // skipped and the old text stays.
                val tipsPattern = "^(\\-|\\+)?\\d+(\\.\\d+)?$"
                if (!TextUtils.isEmpty(balance) && balance?.isNotEmpty() == true) {
                    val pattern = Pattern.compile(tipsPattern)
                    val m = pattern.matcher(balance)
                    if (m.find()) {
                        findViewById<TextView>(R.id.tvFullDiamondNum)?.text = balance
                    }
                }
            }

        })
    }

    /**
     * Re-applies the currently selected definition, which goes through changeDefinition and so
     * obtains a fresh stream URL.
     */
    private fun refreshUrl() {
        Log.i(TAG, "refreshUrl")
        changeDefinition(getSelectedDefinitionIndex())
    }

    private fun retryPlayByUrlTime(time: Long) {
        Log.i(TAG, "retryPlayByUrlTime time=$time")
        // Server time is the local clock plus the server offset, in milliseconds, so it can be
        // compared with the txTime expiry.
        val currentTime = System.currentTimeMillis() + ApiRequester.serverTimeOffset
        // The URL counts as expired once server time passes expiry minus 5 ms. Example: for txTime
        // 16000, any server time above 15995 refreshes the URL.
        if (currentTime > (time - 5)) {//说明需要从新请求URL了
            Log.i(TAG, "URL time out")
            refreshUrl()
        } else {//说直接重播就好了
            Log.i(TAG, "URL in time")
            if (retryCounter >= 2) {//尝试切码率
                val sourceTypesSize = roomDetailBean?.source_type?.size
                if (sourceTypesSize != null && sourceTypesSize > 1) {
                    val currentIndex = getSelectedDefinitionIndex()
                    // Rotates to the next source type and wraps at the end. With 3 types and index
                    // 2, (2+1)%3 gives 0; a null index is treated as 0.
                    val tagIndex = ((currentIndex ?: 0) + 1) % sourceTypesSize
                    changeDefinition(tagIndex)
                    return
                }
            }
            //直接重播
            Log.i(TAG, "just start again")
            // The three-second delay spaces out restarts. super.startVideo calls the base class's
            // start directly.
            postDelayed({
                super.startVideo()
            }, 3000)
        }
    }

    private fun retryToPlay() {
        if (noLiveisVisibility) return
        Log.i(TAG, "retryToPlay")
        // Allows three retries in all; the fourth failure shows the not-live layer instead.
        if (retryCounter >= 3) {
            showNotLive()
        } else {
            ++retryCounter
            Log.i(TAG, "retryCounter=$retryCounter")
            // Retries are only scheduled while the view is attached; a detached player counts the
            // attempt but does nothing else.
            if (isAttachedToWindow) {
                try {
                    val pullUrl = jzDataSource.currentUrl
                    if (pullUrl is String && pullUrl.contains("txTime")) {
                        val uri = Uri.parse(pullUrl).buildUpon().build()
                        val txTimeStr = uri.getQueryParameter("txTime")
                        if (txTimeStr != null) {
                            // txTime is parsed as hexadecimal seconds and turned into
                            // milliseconds. Example: "10" becomes 16 × 1000 = 16000.
                            val txTime = txTimeStr.toLong(16) * 1000
                            Log.i(TAG, "txTime=$txTime")
                            // An offset of 0 is taken to mean server time was never fetched. The
                            // expiry check waits for getSystemTime to finish so that the offset is
                            // set first.
                            if (ApiRequester.serverTimeOffset == 0L) {
                                //还未初始化offset，去请求一次
                                ApiRequester
                                    .getSystemTime(
                                        context,
                                        NumericTimeCallback({
                                            retryPlayByUrlTime(txTime)
                                        }, StringDataResult::class.java),
                                        null
                                    )
                            } else {
                                //只是重播就好
                                retryPlayByUrlTime(txTime)
                            }
                            // The txTime path returns here, and so does the non-txTime branch.
                            // Any exception falls through to the delayed restart below.
                            return
                        }
                    } else {//说直接重播就好了
                        // Without txTime, the "expiry" passed on is the current server time plus
                        // 5. retryPlayByUrlTime then compares against that same instant read
                        // again, so it refreshes the URL if even one millisecond has passed.
                        val currentTime = System.currentTimeMillis()
                        retryPlayByUrlTime(currentTime + ApiRequester.serverTimeOffset + 5)
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached when the URL has a txTime key without a value, or when parsing throws.
                // In both cases playback simply restarts after three seconds.
                postDelayed({
                    super.startVideo()
                }, 3000)
            }
        }

    }

    //加载全屏数据按钮的动画
    private fun loadFullDataSvga(parser: SVGAParser) {
        // Decodes the asset and plays it once. The view work is posted so that it runs on the
        // view's thread after any running animation has been stopped.
        parser.decodeFromAssets(
            "data_btn.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    findViewById<ImageView?>(R.id.svgaivFullData)?.let {
                        it.post {
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.let { view ->
                                view.stopAnimation(view.clearsAfterStop)
                            }
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.setVideoItem(
                                videoItem
                            )
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.setLoops(
                                1
                            )
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.startAnimation()
                        }
                    }
                }

                override fun onError() {
                }
            }
        )
    }

    //打开房间的活动链接
    private fun openLinkAddress(bean: RoomDetailBean) {
        // Copied to a local so that the null check also covers its use inside the try block.
        val context = context
        val linkAddress = bean.link_address
        if (context != null && linkAddress != null) {
            // startActivity throws when no app can handle the VIEW intent, for example a malformed
            // link; that is caught and only printed.
            try {
                val uri = Uri.parse(linkAddress)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置用户被禁言或者解除禁言的UI规则
     */
    private fun setUserForbiddenViewBean(value: UserForbiddenViewBean?) {
        // The bean is stored even when null, but a null value leaves the current input hint
        // unchanged.
        userForbiddenViewBean = value
        userForbiddenViewBean?.run {
            // Muted users get the banned icon plus a prefix string followed by timeStr; everyone
            // else gets the normal icon and hint text.
            if (isForbidden()) {
                setIntpuHint(
                    R.drawable.full_banned_hint_icon,
                    "${context?.getString(R.string.roo_text_1_2)}$timeStr"
                )
            } else {
                setIntpuHint(
                    R.drawable.full_tongue_hint_icon,
                    context?.getString(R.string.room_txt_3)
                )
            }
        }
    }

    private fun setIntpuHint(resid: Int, resStr: String?) {
        if (context != null) {
            val content = SpannableStringBuilder()
            content
                .append("[icon]")
                .append("   ")
                .append(resStr)
            val imageSpan = ImageSpan(context!!, resid)
            // The "[icon]" placeholder is 6 characters, so range 0–6 is drawn as the drawable; the
            // three spaces keep it apart from the text.
            content.setSpan(imageSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<EditText?>(R.id.acetInputFull)?.hint = content
        }
    }

    //添加红包消息
    internal fun sendRedPacketMessage(bean: GiveRedEnvelopesOnRoomNotify) {
        val content = SpannableStringBuilder()
        content
            .append("[icon]")
            .append(bean.nickname ?: "")
            .append(bean.title)

        // Span layout for nickname "abc" and a 10-character title: the icon covers 0–6, white text
        // 6–9, color_FFD437 text 9–19, and a color_FF4C59 background 6–19.
        val lenght = content.length
        val nickLenght = bean.nickname?.length ?: 0
        val red = context.resources.getColor(R.color.color_FFD437)
        val cc = context.resources.getColor(R.color.color_FF4C59)
        val iconSpan = CenteredImageSpan(
            context!!,
            R.drawable.icon_red_envelope,
            2
        )
        content.setSpan(iconSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val nickStart = 6
        val nickEnd = nickStart + nickLenght
        content.setSpan(
            ForegroundColorSpan(Color.WHITE),
            nickStart,
            nickEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            ForegroundColorSpan(red),
            nickEnd,
            lenght,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            BackgroundColorSpan(cc),
            nickStart,
            lenght,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val danmaku = addDanmaku(content, false)
        // Only danmaku with an envelope id get a RedEnvelopeTag, so clicks on other danmaku find
        // no envelope data.
        if (danmaku != null && bean.redEnvelopesId != null) {
            danmaku.tag = RedEnvelopeTag(
                bean.redEnvelopesId!!,
                bean.type,
                bean.title,
                bean.nickname
            )
        }

        // The listener is set again on every red-envelope message and replaces the previous one.
        // Clicked danmaku are passed to DanmakuTagClick; a click on the view background toggles
        // the UI, and false is returned in each case.
        findViewById<DanmakuView?>(R.id.dvDanmakuView)
            ?.setOnDanmakuClickListener(object : IDanmakuView.OnDanmakuClickListener {
                override fun onDanmakuClick(danmakus: IDanmakus?): Boolean {
                    danmakus?.forEach(DanmakuTagClick(this@JqPlayer))
                    return false
                }

                override fun onViewClick(view: IDanmakuView?): Boolean {
                    onClickUiToggle()
                    return false
                }

                override fun onDanmakuLongClick(danmakus: IDanmakus?) = false

            })
    }

}
