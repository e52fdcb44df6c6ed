/*
 * Extends the base message adapter with a level badge, a nested reply list and an expand control
 * for each message. A message's firstReply, or its cached replys, is shown in a child
 * AnchorMessageAdapter that is reused from the row's RecyclerView. Tapping the expand text loads
 * the replies through LiveApi and stores them in item.replys, so later binds show that list. Reply
 * taps are routed to ReplyClickListener with the parent message's data position. addReply appends
 * a newly posted reply to a row on screen without rebinding it.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.AnchorDynamicSubMsgBeanResult
import com.evrobex.mitebex.model.AnchorMsgBean
import com.evrobex.mitebex.widgets.LevelView
import app.common.util.ListUtils
import app.live.util.LiveApi
import app.live.util.ResultCallback
import java.util.LinkedHashMap

class AnchorMessageAdapter2 : AnchorMessageAdapter(R.layout.adapter_anchor_message2) {
    /**
     * Set by the host. While it is null, all reply taps are ignored.
     */
    var listener: ReplyClickListener? = null

    init {
        // Child clicks on a top-level row report that row's own message and position, whatever
        // child view was tapped.
        setOnItemChildClickListener { adapter, view, position ->
            val bean = data[position]
            listener?.onReplyClick(position, bean)
        }
    }

    override fun convert(helper: BaseViewHolder, item: AnchorMsgBean) {
        super.convert(helper, item)
        helper.setVisible(R.id.level_view, true)
        val level_view = helper.getView<LevelView>(R.id.level_view)
        level_view.setLevel(item.userLevel)
        // Stays null when the message has no firstReply, and the expand handler captures that null
        // through replyadapter_f.
        var replyadapter: AnchorMessageAdapter? = null

        if (item.firstReply == null) {
            helper.setGone(R.id.reply_rv, true)
        } else {
            helper.setGone(R.id.reply_rv, false)
            if (item.replys == null) {
                // The first reply seeds the list only once. After an expand, replys holds the
                // loaded list and is not reset here.
                item.replys = ListUtils.listOf(item.firstReply)
            }
            val reply_rv: RecyclerView = helper.getView(R.id.reply_rv)
            // Rows are recycled, so a nested adapter created on an earlier bind is reused instead
            // of setting a new layout manager each time.
            replyadapter = reply_rv.adapter as? AnchorMessageAdapter
            if (replyadapter == null) {
                replyadapter = AnchorMessageAdapter()
                reply_rv.layoutManager = LinearLayoutManager(context)
                reply_rv.adapter = replyadapter
            }
            replyadapter.setNewData(item.replys)
            // The listener is replaced on every bind so that it captures the current item. Only
            // taps on tv_content are forwarded, with the parent's data position (layout position
            // minus header count) and the tapped reply.
            replyadapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.tv_content) {
                    if (item.replys != null && position < item.replys.size) {
                        if (listener != null) {
                            listener!!.onReplyClick(
                                helper.layoutPosition - headerLayoutCount,
                                item.replys[position]
                            )
                        }
                    }
                }
            }
        }

        // The expand control shows when the server reports more than one reply but fewer than two
        // are loaded. For example, a replyCount of 5 with only firstReply loaded formats the text
        // with 4. The !! below cannot fail, because hs is true only when replyCount exceeds 1.
        var hs = (item.replyCount ?: 0) > 1
        if (hs && (item.replys != null && item.replys.size > 1)) {
            hs = false
        }
        if (hs) {
            val string = context.resources.getString(R.string.topic_expand)
            val replycount = String.format(string, item.replyCount!! - 1)
            helper.setText(
                R.id.expand_replys_tv,
                replycount
            )
        }
        helper.setGone(R.id.expand_replys_ll, !hs)
        // Copied into a val so the click and network callbacks capture a fixed reference.
        val replyadapter_f = replyadapter
        helper.getView<View>(R.id.expand_replys_tv).setOnClickListener {
            val params: MutableMap<String, Any> =
                LinkedHashMap()
            // A null message id is sent as 0.
            params["id"] = item.id ?: 0L
            // more_rl is shown while the request runs and is hidden again in onFinish.
            helper.setGone(R.id.more_rl, false)
            LiveApi.getUserDiary(
                context, 6, params,
                object : ResultCallback<AnchorDynamicSubMsgBeanResult>(
                    AnchorDynamicSubMsgBeanResult::class.java
                ) {
                    override fun handleData(bean: AnchorDynamicSubMsgBeanResult) {
                        // The replies are stored on the item even if the row has been rebound, so
                        // the item's next bind shows them.
                        item.replys = bean.data
                        val pos = helper.layoutPosition - headerLayoutCount
                        // By the time the response arrives, the holder may show a different
                        // message. The identity check pushes the list into the view only while the
                        // row still holds this item.
                        if (pos >= 0 && pos < data.size && data[pos] === item) {
                            replyadapter_f?.setNewData(bean.data)
                            helper.setGone(R.id.expand_replys_ll, true)
                        }
                    }

                    override fun onFinish() {
                        helper.setGone(R.id.more_rl, true)
                    }
                })
        }
        // BaseViewHolder.setVisible makes the spacer invisible rather than gone, so the last row
        // keeps its layout but shows no gap.
        helper.setVisible(R.id.space_view, helper.layoutPosition != data.size - 1)
    }

    /**
     * position is a data index, and the header count is added to find the row. Nothing happens
     * when that row is not currently laid out.
     */
    fun addReply(position: Int, bean: AnchorMsgBean) {
        val rv = getViewByPosition(position + headerLayoutCount, R.id.reply_rv) as? RecyclerView
        if (rv != null) {
            var adapter = rv.adapter as? AnchorMessageAdapter
            // A hidden reply list gets a fresh nested adapter, so the new reply starts its own
            // list instead of joining replies left from another message bound earlier to this
            // recycled view.
            if (adapter == null || rv.visibility != View.VISIBLE) {
                adapter = AnchorMessageAdapter()
                rv.layoutManager = LinearLayoutManager(context)
                rv.adapter = adapter
                rv.visibility = View.VISIBLE
            }
            adapter.addData(bean)
        }
    }

    /**
     * Implemented by the host to receive the tapped message and its data position.
     */
    interface ReplyClickListener {
        fun onReplyClick(position: Int, bean: AnchorMsgBean)
    }
}
