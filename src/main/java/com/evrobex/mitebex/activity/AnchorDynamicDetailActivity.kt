/*
 * Shows one anchor dynamic, identified by an intent extra, together with a list of the anchor's
 * replies to it, on top of the paging and message loading of AnchorDynamicActivity. Each full load
 * and each first-page reload also requests the replies, and requestFollowStatus fetches the
 * dynamic's detail and hands it to showDetail. The share button builds a web link from the dynamic
 * id. The unlock button sends users who are not signed in to the login screen, and otherwise opens
 * the unlock dialog of AnchorFollowHelper for the loaded detail.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.text.util.StringUtils
import app.live.adapter.AnchorMessageListAdapter
import app.anchor.detail.AnchorDynamicActivity
import app.anchor.detail.AnchorDynamicCallback
import app.anchor.detail.DynamicDetailListener
import app.course.league.AnchorFollowHelper
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.baidu.mobstat.StatService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.R.id
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.model.AnchorDynamicDetailBeanResult
import com.evrobex.mitebex.model.AnchorDynamicMsgBeanResult
import com.evrobex.mitebex.utils.DomainManager
import org.jetbrains.anko.internals.AnkoInternals

class AnchorDynamicDetailActivity : AnchorDynamicActivity() {
    lateinit var anchorAdapter: AnchorMessageListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the view is missing, so the content view must already be set by
        // super.onCreate, since this method sets none.
        findViewById<ImageView>(2131297004)!!.setOnClickListener { onShareClicked(it) }
        rlUnlock.setOnClickListener { onUnlockClicked(it) }
    }

    override fun initView() {
        super.initView()
        // A missing extra gives 0, and that 0 is then sent as the id in every request below.
        dynamicId = intent.getLongExtra("ANCHOR_RECORD_ID", 0)
        anchorAdapter = AnchorMessageListAdapter()
        rvAnchor.layoutManager = LinearLayoutManager(getContext())
        rvAnchor.adapter = anchorAdapter
    }

    override fun loadData2() {
        super.loadData2()
        loadAnchorReplies()
    }

    override fun reloadFirstPage() {
        // The page is reset before both requests, so the messages start again from the first page
        // while the replies are fetched again as well.
        currentPage = 1
        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.setEnableLoadMore(true)
        loadMessages()
        loadAnchorReplies()
    }

    fun onShareClicked(v: View) {
        // For example, a dynamic id of 42 gives h5WebUrl followed by "/share/42".
        val url = DomainManager.instance.h5WebUrl + "/share/" + dynamicId
        val dialog = ShareDialogFragment.newInstance(ShareDialogFragment.ShareBean.create(tvTitleText.text.toString(), url, StringUtils.builderOf("").append(getString(R.string.app_name)).append("APP查看全部精彩内容").toString(), null))
        dialog.show(supportFragmentManager, "share_fragment")
        StatService.onEvent(getContext(), "Share", "")
    }

    fun onUnlockClicked(v: View) {
        // Unlocking needs a signed-in user; without one, the login screen opens instead.
        if (UserSession.instance.hasUserInfo()) {
            val bean = detailBean
            // Nothing happens while the detail has not been loaded yet.
            if (bean != null) {
                val viewCategory = bean.viewCategory
                // Category 2 unlocks by the anchor, every other one by the dynamic itself
                val itemId = if (viewCategory == 2) anchorId else bean.id
                // The !! operators throw if the chosen id or the category is null, for example a
                // category 2 bean while anchorId is still null.
                val helper = AnchorFollowHelper(getContext(), itemId!!, bean.viewCategory!!, bean.remark, bean.viewCategoryValue)
                // The listener gets the bean and this activity so that it can act on the result of
                // the unlock.
                helper.callback = DynamicDetailListener(bean, this)
                helper.showActionDialog()
            }
        } else {
            AnkoInternals.internalStartActivity(getContext(), LoginActivity::class.java, emptyArray())
        }
    }

    override fun requestFollowStatus(showLoading: Boolean) {
        super.requestFollowStatus(showLoading)
        val params = LinkedHashMap<String, Any>()
        params["id"] = dynamicId
        // Request type 2 returns the dynamic's detail, which is passed straight to showDetail.
        LiveApi.instance.getUserDiary(getContext(), 2, params, object : ResultCallback<AnchorDynamicDetailBeanResult>(AnchorDynamicDetailBeanResult::class.java) {
            override fun handleData(response: AnchorDynamicDetailBeanResult) {
                showDetail(response.data)
            }

            // The loading indicator is hidden here rather than in handleData, so it also goes away
            // when the request fails.
            override fun onFinish() {
                hideLoading()
            }
        })
    }

    // Requests the anchor's replies to this dynamic
    fun loadAnchorReplies(extra: String? = null) {
        val params = LinkedHashMap<String, Any>()
        params["id"] = dynamicId
        // This flag limits the type 3 query to the anchor's replies, and AnchorDynamicCallback
        // delivers the result back to this activity.
        params["anchorReplyQuery"] = true
        LiveApi.instance.getUserDiary(getContext(), 3, params, AnchorDynamicCallback(this, AnchorDynamicMsgBeanResult::class.java))
    }
}
