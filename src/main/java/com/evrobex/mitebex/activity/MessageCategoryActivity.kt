/*
 * Shows the system message categories and opens a message list for one of them. When the launching
 * intent carries a uri with a numeric type query parameter, initView sets up the list and then
 * opens MessageListActivity for that type at once. loadData2 fetches the categories with a POST
 * and hands them to the adapter. Tapping a category opens its message list. If the category has
 * unread messages, the tap also asks the server to mark it read, and the unread count is cleared
 * and the row redrawn once the callback's handleData runs.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.adapter.MessageCategoryAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.ui.DividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.SystemMessageCategoryBean
import com.evrobex.mitebex.model.SystemMessageCategoryResult

class MessageCategoryActivity: BaseActivity() {
    /**
     * Created in initView. loadData2's callbacks reach it through safe calls, so a result that
     * arrives while it is still null is ignored.
     */
    private var categoryAdapter: MessageCategoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_category)
    }

    override fun initView() {
        findViewById<RecyclerView?>(R.id.rvCategoryRecyclerView)?.run {
            layoutManager = LinearLayoutManager(this@MessageCategoryActivity)
        }
        findViewById<RecyclerView?>(R.id.rvCategoryRecyclerView)?.run {
            addItemDecoration(
                DividerDecoration(
                    context = this@MessageCategoryActivity,
                    dividerHeight = this@MessageCategoryActivity.resources?.getDimension(R.dimen.dp_2),
                    startInset = this@MessageCategoryActivity.resources?.getDimension(R.dimen.dp_45),
                    endInset = this@MessageCategoryActivity.resources?.getDimension(R.dimen.dp_1),
                    dividerColor = R.color.colorCCCCCCLine
                )
            )
        }
        categoryAdapter = MessageCategoryAdapter()
        // Because run is called on a nullable lookup, a missing RecyclerView skips this step, yet
        // the adapter still exists for the click listener below.
        findViewById<RecyclerView?>(R.id.rvCategoryRecyclerView)?.run { adapter = categoryAdapter }

        categoryAdapter!!.setOnItemClickListener { adapter, view, position ->
            onCategoryClick(adapter, view, position)
        }

        // 处理跳转逻辑
        try {
            val uri = intent.data
            // A missing uri or parameter leaves type null and nothing opens. A non-numeric value
            // makes toLong throw NumberFormatException, which the catch below swallows. For
            // example, type=3 opens the list with extra 3L.
            val type = uri?.getQueryParameter("type")?.toLong()
            type?.let {
                val intent = Intent(this@MessageCategoryActivity, MessageListActivity::class.java)
                intent.putExtra("system_message_type_id_key", it)
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun loadData2() {
        LiveApi.postRequestDefault(
            this,
            "live-passport/v1.5.9/systemMessage/getSystemMessageCategory",
            null,
            object : ResultCallback<BaseResult>(SystemMessageCategoryResult::class.java){
                override fun onResult(baseResult: BaseResult?) {
                    // Both callbacks load the same data. The nullable cast here lets a missing
                    // result pass without changing the list.
                    val result = baseResult as SystemMessageCategoryResult?
                    result?.run {
                        categoryAdapter?.setNewData(data)
                    }
                }
                override fun handleData(baseResult: BaseResult?) {
                    val result = baseResult as SystemMessageCategoryResult
                    categoryAdapter?.setNewData(result.data)
                }
            }
        )
    }


    private fun onCategoryClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        try {
            // The cast expects SystemMessageCategoryBean items. Any other type, or a bad position,
            // throws and is only logged by the outer catch.
            val category = adapter.data[position] as SystemMessageCategoryBean
            val intent = Intent(this@MessageCategoryActivity, MessageListActivity::class.java)
            intent.putExtra("system_message_category_key", category)
            startActivity(intent)
            // The message list opens first. The read request is sent only when there are unread
            // messages, and it carries the category id as a Long.
            if (category.unreadCount > 0) {
                LiveApi.postRequestDefault(
                    this,
                    "live-passport/v1.5.9/systemMessage/setSystemMessageReadStatusByCategory",
                    LinkedHashMap<String, Any>().apply {
                        put("id", category.id.toLong())
                    },
                    object : ResultCallback<BaseResult>(StringDataResult::class.java){

                        override fun handleData(baseResult: BaseResult?) {
                            try {
                                // The count is zeroed only in the handleData callback, not at the
                                // moment the row is tapped.
                                category.unreadCount = 0
                                adapter.notifyItemChanged(position)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
