/*
 * Lets the user pick a circle topic from a server list and returns the choice to the caller.
 * loadData2 requests the topics, marks any entity whose id matches the SELECT_CIRCLE_ID extra, and
 * fills the adapter. Tapping a row puts that item into the result intent as SELECT_CIRCLE_ITEM
 * with RESULT_OK and finishes the activity.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.adapter.CircleTopicAdapter
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CircleTopicResult
import java.io.Serializable

class SelectCircleActivity : BaseActivity(){

    /**
     * Assigned in initView; reading it before that assignment throws.
     */
    private lateinit var selectCircleAdapter : CircleTopicAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_circle)
    }

    override fun initView() {
        selectCircleAdapter = CircleTopicAdapter()
        findViewById<RecyclerView>(R.id.rvSelectCircle)?.layoutManager = LinearLayoutManager(this@SelectCircleActivity)
        findViewById<RecyclerView>(R.id.rvSelectCircle)?.adapter = selectCircleAdapter
        findViewById<RecyclerView>(R.id.rvSelectCircle)?.addItemDecoration(
            ItemSpacingDecoration(
                this,
                bottomRes = R.dimen.margin_pixel_10
            )
        )
        selectCircleAdapter.setOnItemClickListener(this::onCircleItemClick)
    }

    override fun loadData2() {
        LiveApi.instance.getCircleTopics(
            this,
            object : ResultCallback<CircleTopicResult>(CircleTopicResult::class.java) {
                // Null results are dropped here, so handleData only ever receives a non-null body.
                override fun onResult(data: CircleTopicResult?) {
                    data?.let {
                        handleData(it)
                    }
                }

                override fun handleData(data: CircleTopicResult) {
                    data.data?.let {
                        // -1 is the default when the caller passes no id, and it means nothing is
                        // preselected. With an extra of 42, every entity whose id is 42 is marked.
                        val selectCircleId = intent.getLongExtra("SELECT_CIRCLE_ID" , -1)
                        if (selectCircleId != -1.toLong()) {
                            for (entity in it) {
                                if (entity.id != null && entity.id!! == selectCircleId) {
                                    entity.isSelect = true
                                }
                            }
                        }
                        // The adapter receives the list with isSelect already set, so the marked
                        // row renders selected.
                        selectCircleAdapter.setList(it)
                    }
                }
            })
    }

    private fun onCircleItemClick(adapter : BaseQuickAdapter<*, *>, view : View, position : Int){
        val intent = Intent()
        val list = selectCircleAdapter.data
        val item = list[position]
        // The cast requires the adapter's item type to implement Serializable; otherwise it throws
        // ClassCastException.
        intent.putExtra("SELECT_CIRCLE_ITEM" , item as Serializable)
        setResult(RESULT_OK , intent)
        finish()
    }
}
