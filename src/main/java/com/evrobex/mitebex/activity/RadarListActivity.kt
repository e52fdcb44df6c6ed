/*
 * Shows radar items fetched once through LiveApi.getRadar, called with a fixed 1 and an empty
 * parameter map. When the result arrives, the adapter gets its contents and the MultipleStatusView
 * switches between its empty and content states. Tapping a row starts RadarListDetailsActivity
 * with that row's match type and match id as extras. RadarAdapter formats each item's teams,
 * logos, times, handicap, probability and background colour.
 */
package com.evrobex.mitebex.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RadarItem
import com.evrobex.mitebex.model.RadarListBeanResult
import com.evrobex.mitebex.view.MultipleStatusView
import org.jetbrains.anko.internals.AnkoInternals
import java.text.SimpleDateFormat
import java.util.Date

class RadarListActivity : BaseActivity() {
    override fun initView() {
        // The views are looked up with !!, so this layout must contain ivBack and recyclerView.
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener { finish() }
        mAdapter = RadarAdapter()
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mAdapter
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(getContext())
        // The tapped item is read from the adapter's current data by position.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            val context = getContext()
            val matchType = item.matchType
            val matchId = item.matchId
            if (context != null) {
                // Anko copies each pair into an intent extra under the given key before starting
                // the activity.
                AnkoInternals.internalStartActivity(
                    context,
                    RadarListDetailsActivity::class.java,
                    arrayOf("COMMON_GAME_TYPE" to matchType, "COMMON_GAME_ID" to matchId)
                )
            }
        }
    }

    override fun loadData2() {
        LiveApi
            .getRadar(
                getContext(),
                1,
                mutableMapOf<String, Any>(),
                object : ResultCallback<RadarListBeanResult>(RadarListBeanResult::class.java) {
                    override fun onFailure(code: Int?, message: String?) {
                        super.onFailure(code, message)
                        // A failed request also shows the empty state, not a separate error state.
                        findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                    }

                    override fun onSuccess(response: RadarListBeanResult) {
                        mAdapter.setList(response.data)
                        // A null list and an empty list are handled alike: both show the empty
                        // state.
                        if (response.data == null || response.data!!.isEmpty()) {
                            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                        } else {
                            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                        }
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radar_list)
    }

    /**
     * Assigned in initView, and the click handler and the network callback both rely on it.
     * Reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: RadarAdapter

    class RadarAdapter : BaseQuickAdapter<RadarItem, BaseViewHolder>(
        R.layout.item_radar_list) {
        /**
         * One formatter per adapter, using the default locale and time zone, with no year. For
         * example, a gtime of 86400 seconds becomes 86400000 ms, one day after the epoch.
         */
        private val dateFormat = SimpleDateFormat("MM-dd HH:mm")
        override fun convert(holder: BaseViewHolder, item: RadarItem) {
            val imgHomeLogo = holder.getView<SimpleDraweeView>(R.id.imgHomeLogo)
            val imgAwayLogo = holder.getView<SimpleDraweeView>(R.id.imgAwayLogo)
            imgHomeLogo.setImageURI(item.homeLogo)
            imgAwayLogo.setImageURI(item.awayLogo)

            holder.setText(R.id.tvHomeName, item.homeName)
            holder.setText(R.id.tvAwayName, item.awayName)
            // Times arrive in seconds
            val time = dateFormat.format(Date((item.gtime ?: 0L) * 1000))
            holder.setText(R.id.tvMatchDate, item.league + " " + time)

            holder.setText(R.id.tvPlayerName, item.playerStr)
            // Same seconds-to-milliseconds conversion as the match time. A null informationTime
            // formats the epoch start.
            holder.setText(R.id.tvTime, "" + dateFormat.format(Date((item.informationTime ?: 0L) * 1000)))
            holder.setText(R.id.tvTitle, item.information)

            // Side text and handicap are joined with a single space, so a null handicap shows as
            // the text null.
            holder.setText(R.id.tvHandcp, item.choseSideStr + " " + item.handcp)
            // For example, a forecastRate of 65 shows as 65%.
            holder.setText(R.id.tvProbability, item.forecastRate.toString() + "%")
            // The information count is wrapped in parentheses after the fixed label.
            holder.setText(R.id.tvNum, "查看所有情报(" + item.informationNum + ")")

            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // for a string it cannot parse.
            holder.setBackgroundColor(R.id.llMarquee, Color.parseColor(item.color))
        }
    }
}
