/*
 * Shows the detail of a community circle post on top of the anchor dynamic detail screen, filling
 * it first from a list item passed in the intent and then from a network request. initView binds
 * that item and wires the author row. loadData2 works out dynamicId before the base loading runs,
 * and requestFollowStatus fetches the full detail, shows it, reports it as read and stores the
 * author's userInfo, which the author-row click needs. Posting a comment first passes an
 * authorization check, and bindDetail adds a tappable match line when the post has match info.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.anchor.detail.AnchorDynamicActivity
import app.anchor.detail.CircleReplyCountCallback
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.BooleanDataResult
import com.evrobex.mitebex.model.CommunityDetailResult
import com.evrobex.mitebex.model.CommunityListBean
import com.evrobex.mitebex.model.CommunityUserInfoBean
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.model.MatchInfoBean
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import kotlin.random.Random

class CircleDynamicDetailActivity : AnchorDynamicActivity() {
    /**
     * Item passed under "CIRCLE_ITEM"; null when the screen is opened by id alone. Its id takes
     * priority over the "CIRCLE_ID" extra in loadData2.
     */
    @JvmField
    var circleBean: CommunityListBean? = null

    /**
     * Set only when the detail request returns, so the author row does nothing until then.
     */
    @JvmField
    var userInfo: CommunityUserInfoBean? = null

    override fun initView() {
        super.initView()
        val serializableExtra = intent.getSerializableExtra("CIRCLE_ITEM")
        circleBean = serializableExtra as? CommunityListBean
        if (circleBean != null) {
            // Binding the passed item fills the screen before the network detail arrives; if
            // conversion gives null, nothing is bound here.
            circleBean!!.toAnchorDynamicDetailBean()?.let { bindDetail(it) }
        }
        llUserInfo.run {
            setOnClickListener {
                openExpertPage(this@CircleDynamicDetailActivity, it)
            }
        }
    }

    override fun loadData2() {
        // The id is parsed to Long; the "CIRCLE_ID" extra is read only if dynamicId is still 0,
        // e.g. no item and extra 42 gives 42, and neither gives 0. Both steps come before
        // super.loadData2() so that call sees the resolved id.
        if (circleBean != null && circleBean!!.id != null) {
            dynamicId = circleBean!!.id!!.toLong()
        }
        if (dynamicId == 0L) {
            dynamicId = intent.getLongExtra("CIRCLE_ID", 0)
        }
        super.loadData2()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.ivMore)!!.visibility = View.GONE
    }

    companion object {
        /**
         * Shared by every instance in the process, so the one-minute check below also spans
         * reopening the screen.
         */
        private var lastLoadTime = 0L
        private var lastCircleId = 0L
    }

    override fun requestFollowStatus(isFollow: Boolean) {
        super.requestFollowStatus(isFollow)
        val now = System.currentTimeMillis()
        //一分钟内重复加载同一动态时附带随机参数
        val key = if (lastCircleId != dynamicId || now - lastLoadTime >= 60 * 1000L) null else Random(now).nextLong().toULong().toString()
        // Updated on every call, so repeated loads a few seconds apart keep getting the random
        // value.
        lastLoadTime = now
        lastCircleId = dynamicId
        val params = linkedMapOf<String, Any>("id" to dynamicId)
        if (key != null) {
            params["random"] = key
        }
        LiveApi.requestCached(
            this, "live-api/v2.2/userDiary/getDetailOfCommunity",
            params,
            null,
            object : ResultCallback<CommunityDetailResult>(
                CommunityDetailResult::class.java
            ) {
                override fun handleData(data: CommunityDetailResult) {
                    if (data.data != null) {
                        val detail = data.data!!.toAnchorDynamicDetailBean()
                        if (detail != null) {
                            showDetail(detail)
                            // The post is reported as read only after a converted detail has been
                            // shown.
                            markAsRead(this@CircleDynamicDetailActivity)
                        }
                    }
                    // Assigned even when conversion fails, and set to null when the response has
                    // no data.
                    userInfo = data.data?.userInfo
                }

                override fun onFinish() {
                    hideLoading()
                }
            }
        )
    }

    override fun submitComment() {
        //权限校验通过后才提交评论
        LiveApi
            .setAuthorization(this, 1004, object : ResultCallback<BooleanDataResult>(BooleanDataResult::class.java) {
                override fun handleData(result: BooleanDataResult) {
                    if (result.data == true) {
                        // The base submission runs only when the check returns true; false or null
                        // shows a toast instead.
                        super@CircleDynamicDetailActivity.submitComment()
                    } else {
                        ToastUtils.showToast(2131821271)
                    }
                }
            })
    }

    private fun markAsRead(activity: Activity) {
        LiveApi.postRequest(
            activity, "live-api/v2.2/userDiary/submitRead",
            linkedMapOf<String, Any>("id" to dynamicId),
            null, CircleReplyCountCallback(activity, BaseResult::class.java)
        )
    }

    override fun bindDetail(data: AnchorDynamicDetailBean) {
        super.bindDetail(data)
        // Without match info only the base binding runs and tvMatchInfo keeps its previous state.
        val bean = data.matchInfo ?: return

        val time = bean.time
        // time is taken as seconds and multiplied by 1000, e.g. 90 becomes 90000 ms, formatted in
        // the device's default zone and locale; a null time leaves the text starting with a space.
        val eventDesc = "${time?.let { SimpleDateFormat("MM-dd HH:mm").format(it.toLong()*1000) }
            ?: ""} ${bean.leagueName} ${bean.matchName}"
        tvMatchInfo.run {
            visibility = View.VISIBLE
            text = eventDesc
            setOnClickListener {
                openCompetition(bean, this@CircleDynamicDetailActivity, it)
            }
        }
    }

    //跳转赛况页
    private fun openCompetition(bean: MatchInfoBean, activity: Activity, view: View) {
        val match = bean.matchId
        val matchType = bean.matchType
        // If either the match id or the type is missing, the tap does nothing; otherwise it also
        // passes "COMMON_GO_TO_HOT" as true.
        if (matchType != null && match != null) {
            val matchFlag: Boolean? = true
            if (null == matchFlag) {
                activity.startActivity<CompetitionDetailsActivity>("COMMON_GAME_ID" to match, "COMMON_GAME_TYPE" to matchType)
            } else {
                activity.startActivity<CompetitionDetailsActivity>("COMMON_GAME_ID" to match, "COMMON_GAME_TYPE" to matchType, "COMMON_GO_TO_HOT" to matchFlag)
            }
        }
    }

    //跳转专家页
    private fun openExpertPage(activity: Activity, view: View) {
        // Only the uid comes from userInfo; the name, level and avatar come from detailBean.
        val expertId = userInfo?.uid ?: return
        val expertInfo = ExpertUserInfoBean()
        expertInfo.nickname = detailBean?.nickName
        expertInfo.uid = expertId
        expertInfo.level = detailBean?.level
        expertInfo.avatar = detailBean?.avatar
        val intent = Intent(activity, ExpertPageActivity::class.java)
        intent.putExtra("expert_id", expertId)
        intent.putExtra("expert_user_info", expertInfo)
        activity.startActivity(intent)
    }

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * A view is cached after its first successful lookup; misses are not cached, so a missing id
     * is looked up again each time. The cast to T is unchecked, so a wrong type fails where the
     * result is used.
     */
    override fun <T : View?> findCachedView(id: Int): T? {
        val cachedView: T? = viewCache[id] as T
        if (cachedView == null) {
            val v: View? = findViewById<View>(id)
            return if (v!=null) {
                viewCache[id] = v
                v as T
            } else {
                null
            }
        }
        return cachedView
    }
}
