/*
 * Shows a paged list of system messages for one category, grouped under time headers, and opens a
 * different screen for a tapped message depending on its subcategory. initView sets up the list,
 * adapter and refresh layout. loadData2 reads the category from the intent and requests the first
 * page, reading the cache first and then the network. Pull-to-refresh reloads the first page, and
 * load-more asks for currentPage + 1. The request callback either replaces the list (first page)
 * or appends to it, passing the last shown message's createTime to buildItems so a time header is
 * added only when the ten-minute bucket changes.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.adapter.SystemMessageContentAdapter
import app.anchor.detail.BaseActivity
import app.live.util.ItemSpacingDecoration
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.model.SystemMessageBean
import com.evrobex.mitebex.model.SystemMessageCategoryBean
import com.evrobex.mitebex.model.SystemMessagesResult
import com.evrobex.mitebex.view.h5.H5Activity
import com.evrobex.mitebex.widgets.LoadingHeader
import kotlinx.android.synthetic.main.activity_message_list.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat

class MessageListActivity : BaseActivity() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm")

    private var adapter: SystemMessageContentAdapter? = null

    override val pageSize = 20
    private val firstPage = 1
    /**
     * Holds the last page whose data arrived, not the last one requested, so a failed load-more
     * retries the same page number.
     */
    override var currentPage = firstPage
    private var category: SystemMessageCategoryBean? = null
    /**
     * Stays null until loadData2 runs, and is -1 after that when the intent carries no type id.
     */
    private var categoryId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492933)
    }

    override fun initView() {
        rvMessageRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@MessageListActivity)
            addItemDecoration(ItemSpacingDecoration(
                this@MessageListActivity,
                leftRes = 2131165674,
                rightRes = 2131165674,
                topRes = 2131165459,
                bottomRes = 2131165459
            ))
        }
        adapter = SystemMessageContentAdapter()
        rvMessageRecyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener {
            loadMessages(firstPage, CacheMode.NO_CACHE)
        }
        refreshLayout?.setOnLoadMoreListener {
            loadMessages(currentPage + 1, CacheMode.NO_CACHE)
        }
        refreshLayout?.setEnableAutoLoadMore(true)
        refreshLayout?.setRefreshHeader(LoadingHeader(this@MessageListActivity))

        // The listener receives true while the empty state is shown, and the list is hidden then.
        vsEmptyContentHolder?.onStateChangedListener = {
            rvMessageRecyclerView?.visibility = if (it) View.GONE else View.VISIBLE
        }

        // Every parse or cast error in the branches below goes to the outer catch and is only
        // logged. Time-header items have no message, so tapping one matches no branch.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            try {
                val item = adapter.data[position] as SystemMessageContentAdapter.SystemMessageItem
                val content : String? = item.message?.parameterValue
                if (item.message?.subCategoryId == 4 && content != null && content.contains(",")) {
                    // Subcategory 4 expects "competitionId,scheduleId": for example, "123,5" opens
                    // competition 123 with game type 5, and any fields after the second are
                    // ignored.
                    val competitionId = content.split(",")[0].toLong()
                    val scheduleId = content.split(",")[1].toInt()
                    if (scheduleId != null && competitionId != null) {
                        getContext().startActivity<CompetitionDetailsActivity>("COMMON_GAME_ID" to competitionId, "COMMON_GAME_TYPE" to scheduleId)
                    }
                } else if(item.message?.subCategoryId == 3 && content != null && content.isNotEmpty()) {
                    // For subcategory 3, the whole parameter value is read as a room id.
                    getContext().startActivity<LiveDetailActivity>("room_id_key" to content.toLong())
                } else if(item.message?.subCategoryId == 9 && content != null && content.isNotEmpty()) {
                    val expertId = content.toLong()
                    val intent: Intent = Intent(this, ExpertPageActivity::class.java)
                    intent.putExtra("expert_id", expertId)
                    startActivity(intent)
                } else if(item.message?.subCategoryId == 10 && content != null && content.isNotEmpty()) {
                    val intent: Intent = Intent(this, MuckrakingActivity::class.java)
                    intent.putExtra("expert_recommend_id", content)
                    startActivity(intent)
                } else if(item.itemType == 2) {
                    val url = item.message?.url
                    if(url != null) {
                        if(item.message!!.subCategoryId == 1) {
                            // open the link in an external app
                            try {
                                val uri = Uri.parse(url)
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                this.startActivity(intent)
                            }catch (e : Exception){
                                e.printStackTrace()
                            }
                        }else{
                            UserSession.instance.fetchUserFlag(getContext()) { flag ->
                                if(flag != null) {
                                    getContext().startActivity<H5Activity>("WEB_VIEW_URL_KEY" to url, "H5_USER_FLAG" to flag)
                                }
                            }
                        }

                    }
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun loadData2() {
        // The default of -1 marks the extra as absent, and loadMessages then falls back to the
        // category's id.
        categoryId = intent.getLongExtra("system_message_type_id_key", -1)
        val cate = intent.getSerializableExtra("system_message_category_key")
        if (cate is SystemMessageCategoryBean) {
            category = cate
            category?.displayName?.let {
                sbvMessage?.setTitle(it)
            }
        }

        // The first load may show cached rows at once, and the network response replaces them
        // afterwards.
        loadMessages(firstPage, CacheMode.FIRST_CACHE_THEN_REQUEST)
    }

    private fun loadMessages(pageNum: Int, cacheMode: CacheMode) {
        // a valid type id from the intent takes precedence over the category's id
        val typeId = categoryId
        // For example, a type id of 7 is sent as 7, while -1 falls back to category?.id. If
        // neither gives a value, the method returns without sending any request.
        val requestCategoryId = (if (typeId != null && typeId >= 0) typeId else category?.id) ?: return
        LiveApi.postRequest(this,
            "live-passport/v1.5.9/systemMessage/getSystemMessage",
            linkedMapOf<String, Any>(
                "categoryId" to requestCategoryId,
                "page" to pageNum,
                "size" to pageSize,
            ),
            cacheMode,
            object : ResultCallback<SystemMessagesResult>(SystemMessagesResult::class.java) {
                // A cached response goes through the same handleData, so currentPage and the list
                // are updated just as for a network response.
                override fun handleCacheData(response: SystemMessagesResult?) {
                    if (response != null) {
                        handleData(response)
                    }
                }

                // When the first page fails, the empty view is shown and load-more is turned off.
                // When a later page fails, load-more stays on so the user can ask for that page
                // again.
                override fun showErrorToast(code: Int?, error: String?) {
                    super.showErrorToast(code, error)
                    if (pageNum == firstPage) {
                        refreshLayout?.setEnableLoadMore(false)
                        refreshLayout?.finishRefresh(false)
                        vsEmptyContentHolder?.let {
                            it.showEmpty()
                        }
                    } else {
                        refreshLayout?.setEnableLoadMore(true)
                        refreshLayout?.finishLoadMore(false)
                    }
                }

                override fun handleData(response: SystemMessagesResult) {
                    currentPage = pageNum
                    if(pageNum == firstPage) {
                        adapter?.setList(buildItems(null, response.data?.rows))
                        refreshLayout?.finishRefresh(true)
                        if (category?.displayName == null) {
                            // When the intent's category had no display name, the title is taken
                            // from the first row's categoryName.
                            response.data?.rows?.takeIf { it.isNotEmpty() }?.let {
                                sbvMessage?.setTitle(it[0].categoryName)
                            }
                        }
                    } else {
                        response.data?.rows?.let { rows ->
                            val timeStamp = if (adapter?.data.isNullOrEmpty()) null
                            else {
                                ((adapter!!.data.last()) as SystemMessageContentAdapter.SystemMessageItem).message?.createTime
                            }
                            buildItems(timeStamp, rows)?.let {
                                adapter?.addData(it)
                            }
                        }
                        refreshLayout?.finishLoadMore(true)
                    }
                    if (!adapter?.data.isNullOrEmpty()) vsEmptyContentHolder?.hide()
                    else vsEmptyContentHolder?.showWithIcon()
                    // For example, page 2 of 3 keeps load-more enabled, and page 3 of 3 disables
                    // it.
                    refreshLayout?.setEnableLoadMore(response.data.page.toInt() < response.data.pages.toInt())
                }
            })
    }

    /**
     * Returns null for a null list. Otherwise it inserts a type 1 header before each message whose
     * createTime / 600 bucket differs from the previous one. For example, with no previous time
     * and createTimes 1200, 1500 and 1800, the buckets are 2, 2 and 3, giving header, message,
     * message, header, message.
     */
    private fun buildItems(preRefreshTime: Long?, sMessages: List<SystemMessageBean>?)
            : List<SystemMessageContentAdapter.SystemMessageItem>? {
        if (sMessages == null) return null
        // Starting at bucket 0 means the first message gets a header unless its createTime is
        // below 600.
        var currentTimeGroup = preRefreshTime?.let { it / 600 }?: 0L
        return mutableListOf<SystemMessageContentAdapter.SystemMessageItem>().apply {
            sMessages?.forEach {
                val timeGroup = it.createTime.toLong() / 600
                if (timeGroup != currentTimeGroup) {
                    // type 1: time header
                    val item = SystemMessageContentAdapter.SystemMessageItem(1)
                    // createTime is treated as seconds, so it is multiplied by 1000 into the
                    // milliseconds that format expects.
                    item.text = dateFormat.format(it.createTime.toLong() * 1_000)
                    add(item)
                    currentTimeGroup = timeGroup
                }
                // type 2: message content
                val message = SystemMessageContentAdapter.SystemMessageItem(2)
                message.message = it
                add(message)
            }
        }
    }
}
