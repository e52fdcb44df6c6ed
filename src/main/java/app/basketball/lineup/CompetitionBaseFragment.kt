/*
 * Base fragment for match pages that sets up a horizontal list of highlight videos and an
 * expandable match-animation view. initView loads an animation config only when the arguments hold
 * an animation URL, and FlashReplaceCallback feeds the result into the SituationView and then
 * opens it. openVideo picks a live room, the in-app player or an external viewer. A string event
 * triggers loadData, and onPause and onDestroy stop the timer and the animation handler.
 */
package app.basketball.lineup

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.competitiondetails.VideoPlayerActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.VideoMsg
import com.evrobex.mitebex.activity.competitiondetails.fragment.MatchFootBallFragment
import com.evrobex.mitebex.view.RecyclerViewAtViewPager2
import com.evrobex.mitebex.widgets.SituationView
import app.anchor.detail.BaseActivity
import app.competition.adapter.VideoMsgAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.TextLinkUtils
import base.BaseFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 赛事基础类
 */
abstract class CompetitionBaseFragment(layoutId: Int) : BaseFragment(layoutId) {

    /**
     * Assigned in initView, so reading it before initView runs throws.
     */
    lateinit var mVideoAdapter: VideoMsgAdapter

    override fun needEventBus(): Boolean {
        return true
    }

    override fun initView() {
        //视频集锦
        val videoRecyclerVideo =
            getView()?.findViewById<RecyclerViewAtViewPager2>(R.id.recyclerVideo)
        videoRecyclerVideo?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mVideoAdapter = VideoMsgAdapter()
        videoRecyclerVideo?.adapter = mVideoAdapter
        // Assumes every adapter item is a VideoMsg; any other item type would make the cast throw.
        mVideoAdapter.setOnItemClickListener(OnItemClickListener { adapter, _, position -> //查看视频
            val msg = adapter.data[position] as VideoMsg
            openVideo(msg)
        })
        //动画
        val url: String? = arguments?.getString("COMPETITION_FRAGMENT_ANIMATION_URL")
        val btnAnimation = getView()?.findViewById<ImageView>(R.id.btnAnimation)
        val view = getView()?.findViewById<SituationView>(R.id.animation)
        // With no URL there is no config request, and the toggle button is hidden, so its listener
        // cannot be reached.
        if (url == null || url.isEmpty()) {
            //没有动画
            btnAnimation?.visibility = View.GONE
            view?.hideWebView()
        } else {
            val resultCallback = FlashReplaceCallback(
                view,
                this,
                btnAnimation,
                url,
                MatchFootBallFragment.FlashReplaceBeanResult::class.java
            )
            val params = LinkedHashMap<String, Any>()
            params["appType"] = if ("Official" == "PartnerSports") 2 else 1
            // With first-cache-then-request mode, the callback can receive the cached config first
            // and then the network result.
            LiveApi.instance.requestCached(
                attachedContext,
                "api/v1.4.1/flashReplaceConf",
                params,
                CacheMode.FIRST_CACHE_THEN_REQUEST,
                resultCallback, LiveApi.ApiDomain.SCORE
            )
        }
        // Each tap flips isExpanded, shows or hides the view, swaps the arrow icon and then
        // reloads the data.
        btnAnimation?.setOnClickListener { v ->
            isExpanded = !isExpanded
            if (isExpanded) {
                view?.showUrl(url)
                btnAnimation.setImageResource(R.drawable.icon_arow_up2)
            } else {
                view?.hideWebView()
                btnAnimation.setImageResource(R.drawable.ic_down_arow2)
            }
            loadData()
        }
    }

    fun openVideo(msg: VideoMsg) {
        // attachedContext must be a BaseActivity or this cast throws before any branch runs.
        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                attachedContext as BaseActivity
            )
        // A video_type of "3" opens a live room. Otherwise link_type "1" opens the in-app player,
        // and any other link with a URL is handed to the system.
        if (msg.video_type == "3") {
            //进入直播间
            StatService.onEvent(attachedContext, "MatchLive", "比赛-直播间")
            // When already inside a live room, that activity is finished after 1000 ms, and only
            // if its player is non-null, so the new room replaces it.
            if (attachedContext is LiveDetailActivity) {
                val activity = attachedContext as LiveDetailActivity
                activity.player?.postDelayed({ activity.finishWithFlag() }, 1000)
            }
            val intent = Intent(attachedContext, LiveDetailActivity::class.java)
            // toLong throws on a non-numeric id; a null id puts a null extra.
            intent.putExtra("room_id_key", msg.id?.toLong())
            ContextCompat.startActivity(
                attachedContext,
                intent,
                options.toBundle()
            )
        } else {
            //集锦视频
            StatService.onEvent(attachedContext, "MatchCollection", "比赛-集锦")
            if (msg.link_type == "1") {
                val intent = Intent(attachedContext, VideoPlayerActivity::class.java)
                intent.putExtra(
                    "INTENT_VIDEO_URL",
                    TextLinkUtils.decryptLiveUrl(
                        msg.link_url
                    )
                )
                ContextCompat.startActivity(
                    attachedContext,
                    intent,
                    options.toBundle()
                )
                // The regex accepts an optional sign, digits and an optional fraction, so "12.5"
                // is converted through BigDecimal and truncated to 12, while "abc" skips the click
                // count and the task call.
                if (msg.id != null && msg.id!!.matches("^(\\-|\\+)?\\d+(\\.\\d+)?$".toRegex())) {
                    val id = java.math.BigDecimal(msg.id).toLong()
                    LiveApi.instance.uploadClickNum(context, id)
                    LiveApi.instance.completeTask(
                        context,
                        1009L,
                        msg.id
                    )
                }
            } else if (msg.link_url != null) {
                val context = attachedContext
                // If no app can handle the URI, the ActivityNotFoundException is caught and only
                // printed.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(msg.link_url)
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Delivered on the main thread; the refresh event reloads only while the fragment is visible,
     * and all other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "COMPETITION_FRAGMENT_REFRESH_DATA" -> if (isVisible) {
                loadData()
            }

            else -> {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels the timer and clears the animation handler's pending messages so nothing fires
        // while paused.
        countDownTimer?.cancel()
        getView()?.findViewById<SituationView>(R.id.animation)?.mHandler?.removeCallbacksAndMessages(null)
    }

    var isPlaying = false
    /**
     * Shared with FlashReplaceCallback, which sets it to true when the config request finishes.
     */
    var isExpanded = false
    var countDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Holds the views and URL captured in initView, so its calls touch those views directly.
     */
    class FlashReplaceCallback(
        private val situation: SituationView?,
        private val fragment: CompetitionBaseFragment,
        private val btnAnimation: ImageView?,
        private val url: String?,
        bodyType: Class<MatchFootBallFragment.FlashReplaceBeanResult>
    ) : ResultCallback<MatchFootBallFragment.FlashReplaceBeanResult>(bodyType) {
        override fun onSuccess(result: MatchFootBallFragment.FlashReplaceBeanResult) {
            situation?.setReplaceData(result.data)
        }

        /**
         * Runs after success or failure alike, so the animation opens with the up arrow even when
         * no replace data arrived.
         */
        override fun onFinish() {
            fragment.isExpanded = true
            btnAnimation?.setImageResource(R.drawable.icon_arow_up2)
            situation?.showUrl(url)
        }

    }

}
