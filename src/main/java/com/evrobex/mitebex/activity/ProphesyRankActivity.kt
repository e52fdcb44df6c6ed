/*
 * Shows a two-tab prediction leaderboard ("okami" and "popular") in which the first three entries
 * fill fixed top-slot views and the rest fill a RecyclerView. The okamiSelected flag drives
 * everything: tab clicks set it, updateTabStyle restyles the header from it, and loadRanks uses it
 * both to choose rankType and to decide where the response is stored. topViewGroups and the
 * adapter are built in initView, and loadRanks depends on both being present. Tapping a top slot
 * or a list row opens ProphesyUserListActivity with that entry's uid and nickname as extras.
 */
package com.evrobex.mitebex.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.ui.DividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ProphesyRank
import com.evrobex.mitebex.model.ProphesyRankBeanResult
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.widgets.TopAnchorView
import org.jetbrains.anko.internals.AnkoInternals

class ProphesyRankActivity : BaseActivity() {

    /**
     * True for the okami tab, false for popular; it is read again when a response arrives, so a
     * reply that lands after a tab switch is filed under the newly selected tab.
     */
    private var okamiSelected = true
    private var adapter: RankAdapter? = null
    /**
     * Per-tab list rows: the response with its first three entries removed.
     */
    private val okamiRanks = ArrayList<ProphesyRank>()
    private val popularRanks = ArrayList<ProphesyRank>()
    /**
     * The first up-to-three entries of the latest response, shown in the top slots.
     */
    private val topRanks = ArrayList<ProphesyRank>()
    /**
     * Three slots in rank order, filled in initView; slot i displays topRanks[i].
     */
    private val topViewGroups = ArrayList<ProphesyViewGroup>()

    /**
     * Built once in initView and reused as the okami panel background; the popular tab sets a flat
     * color instead.
     */
    private var gradientBackground: GradientDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492942)
        // The !! means onCreate throws if the layout lacks ivBack.
        findViewById<ImageView?>(R.id.ivBack)!!.setOnClickListener(this::onBackClick)
    }

    override fun initView() {
        // Tab titles
        findViewById<TextView?>(R.id.tvOkamiTitle)!!.text = ""
        findViewById<TextView?>(R.id.tvPopularTitle)!!.text = ""

        // Initialize ViewGroups for top 3
        topViewGroups.add(ProphesyViewGroup(
            findViewById(R.id.ctvFans1),
            findViewById(R.id.tavAnchor1),
            findViewById(R.id.tvAnchorName1)
        ))
        topViewGroups.add(ProphesyViewGroup(
            findViewById(R.id.ctvFans2),
            findViewById(R.id.tavAnchor2),
            findViewById(R.id.tvAnchorName2)
        ))
        topViewGroups.add(ProphesyViewGroup(
            findViewById(R.id.ctvFans3),
            findViewById(R.id.tavAnchor3),
            findViewById(R.id.tvAnchorName3)
        ))

        // Initialize RecyclerView
        adapter = RankAdapter(okamiSelected)
        findViewById<RecyclerView?>(R.id.rvAnchorList)?.apply {
            layoutManager = LinearLayoutManager(this@ProphesyRankActivity)
            adapter = this@ProphesyRankActivity.adapter
            val resources = this@ProphesyRankActivity.resources
            // Divider spacing comes from dimension resources, with the same dimension passed for
            // the second and third sizes.
            addItemDecoration(
                DividerDecoration(
                    getContext(),
                    resources.getDimension(2131165345),
                    resources.getDimension(2131165446),
                    resources.getDimension(2131165446),
                    2131099978,
                    resources.getDimension(2131165646).toInt(),
                    resources.getDimension(2131165458).toInt()
                )
            )
        }

        // Initialize gradient background
        gradientBackground = GradientDrawable().apply {
            shape = GradientDrawable.LINEAR_GRADIENT
            cornerRadius = 10f
            colors = intArrayOf(
                Color.parseColor("#FFF3E0"),
                Color.parseColor("#FFFFFF")
            )
            gradientType = GradientDrawable.LINEAR_GRADIENT
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }

        // Tab clicks
        findViewById<TextView?>(R.id.tvOkamiTitle)!!.setOnClickListener { onOkamiTabClick(it) }
        findViewById<TextView?>(R.id.tvPopularTitle)!!.setOnClickListener { onPopularTabClick(it) }

        // List item clicks
        adapter?.setOnItemClickListener { adapter, view, position ->
            onRankItemClick(adapter, view, position)
        }
    }

    /**
     * Requests the default okami tab and applies its styling while the request is still in flight.
     */
    override fun loadData2() {
        loadRanks()
        updateTabStyle()
    }

    private fun onOkamiTabClick(view: View) {
        okamiSelected = true
        updateTabStyle()
        loadRanks()
    }

    private fun onPopularTabClick(view: View) {
        okamiSelected = false
        updateTabStyle()
        loadRanks()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onRankItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes adapter.data, which excludes the top three, so row 0 is overall rank 4.
        val item = this.adapter?.data?.get(position)
        val uid = item?.uid
        val nickname = item?.nickname
        AnkoInternals.internalStartActivity(
            getContext(),
            ProphesyUserListActivity::class.java,
            arrayOf<Pair<String, Any?>>("PROPHESY_USER_ID" to uid, "PROPHESY_USER_NAME" to nickname)
        )
    }

    private fun onTopAnchorClick(item: ProphesyRank, view: View) {
        val uid = item.uid
        val nickname = item.nickname
        AnkoInternals.internalStartActivity(
            getContext(),
            ProphesyUserListActivity::class.java,
            arrayOf<Pair<String, Any?>>("PROPHESY_USER_ID" to uid, "PROPHESY_USER_NAME" to nickname)
        )
    }

    private fun showMessageIcon() {
        findViewById<ImageView?>(R.id.iv_msg)?.visibility = View.VISIBLE
    }

    private fun updateTabStyle() {
        // Hide message icon
        findViewById<ImageView?>(R.id.iv_msg)?.visibility = View.GONE
        // The message icon is hidden now and made visible again by a callback posted for 1000 ms
        // later, once per style update.
        findViewById<ImageView?>(R.id.iv_msg)?.postDelayed({ showMessageIcon() }, 1000)

        // Each branch sets every styled view, so switching tabs fully overwrites the previous
        // tab's look.
        if (okamiSelected) {
            findViewById<ImageView?>(R.id.iv_msg)!!.setImageResource(2131231117)
            findViewById<TextView?>(R.id.tvOkamiTitle)?.setBackgroundResource(2131231475)
            findViewById<TextView?>(R.id.tvPopularTitle)?.setBackgroundResource(0)
            findViewById<TextView?>(R.id.tvOkamiTitle)!!.setTextColor(Color.parseColor("#8B5A00"))
            findViewById<TextView?>(R.id.tvPopularTitle)!!.setTextColor(Color.WHITE)
            findViewById<ImageView?>(R.id.ivHeaderBg)!!.setImageResource(2131231116)
            findViewById<ImageView?>(R.id.ivShadow1)!!.setImageResource(2131624064)
            findViewById<ImageView?>(R.id.ivShadow2)!!.setImageResource(2131624064)
            findViewById<ImageView?>(R.id.ivShadow3)!!.setImageResource(2131624064)
            findViewById<ConstraintLayout?>(R.id.clViewBg)!!.background = gradientBackground
        } else {
            findViewById<ImageView?>(R.id.iv_msg)!!.setImageResource(2131231115)
            findViewById<TextView?>(R.id.tvOkamiTitle)?.setBackgroundColor(0)
            findViewById<TextView?>(R.id.tvPopularTitle)?.setBackgroundResource(2131231538)
            findViewById<TextView?>(R.id.tvOkamiTitle)!!.setTextColor(Color.WHITE)
            findViewById<TextView?>(R.id.tvPopularTitle)!!.setTextColor(Color.parseColor("#1E5BD8"))
            findViewById<ImageView?>(R.id.ivHeaderBg)!!.setImageResource(2131231114)
            findViewById<ImageView?>(R.id.ivShadow1)!!.setImageResource(2131624063)
            findViewById<ImageView?>(R.id.ivShadow2)!!.setImageResource(2131624063)
            findViewById<ImageView?>(R.id.ivShadow3)!!.setImageResource(2131624063)
            findViewById<ConstraintLayout?>(R.id.clViewBg)!!.setBackgroundColor(Color.parseColor("#EAF1FF"))
        }
    }

    private fun loadRanks() {
        val params = LinkedHashMap<String, Any>()
        // rankType 1 requests the okami ranking and 2 the popular ranking.
        params["rankType"] = if (okamiSelected) 1 else 2
        LiveApi.getMatchPredict(
            getContext(),
            6,
            params,
            object : ResultCallback<ProphesyRankBeanResult>(ProphesyRankBeanResult::class.java) {
                override fun handleData(response: ProphesyRankBeanResult) {
                    // A null data list leaves the rows and top slots showing what they had before.
                    val data = response.data ?: return
                    val adapter = this@ProphesyRankActivity.adapter
                    adapter?.okamiMode = okamiSelected

                    if (okamiSelected) {
                        okamiRanks.clear()
                        okamiRanks.addAll(data)
                        // With more than two entries the first three are dropped so the list
                        // starts at overall rank 4, e.g. 10 entries leave 7 rows; with two or
                        // fewer the adapter list is not replaced.
                        if (okamiRanks.size > 2) {
                            okamiRanks.removeAt(0)
                            okamiRanks.removeAt(0)
                            okamiRanks.removeAt(0)
                            adapter?.setList(okamiRanks)
                        }
                    } else {
                        popularRanks.clear()
                        popularRanks.addAll(data)
                        if (popularRanks.size > 2) {
                            popularRanks.removeAt(0)
                            popularRanks.removeAt(0)
                            popularRanks.removeAt(0)
                            adapter?.setList(popularRanks)
                        }
                    }

                    // Update top 3
                    topRanks.clear()
                    // Takes the first min(size, 3) entries of the full response; with fewer than
                    // three, the unused slots keep whatever they last showed.
                    for (i in 0 until minOf(data.size, 3)) {
                        topRanks.add(data[i])
                    }

                    for (i in topRanks.indices) {
                        val item = topRanks[i]
                        val group = topViewGroups[i]
                        // Income without a '-' gets a '+' prefix, so "120" shows "+120" while
                        // "-30" stays as it is; a null income falls to the else branch and shows
                        // "null".
                        group.profit?.text = if (item.ponitIncome?.contains("-") == false) {
                            "+${item.ponitIncome}"
                        } else {
                            item.ponitIncome.toString()
                        }
                        group.tavAnchor?.setImageURI(item.avatar)
                        group.tvAnchorName?.text = item.nickname
                        // The listener captures this response's entry and is replaced on the next
                        // load.
                        group.tavAnchor?.setOnClickListener { onTopAnchorClick(item, it) }
                    }
                }
            }
        )
    }

    /**
     * Renders rows from overall rank 4 onward; okamiMode changes only the income text color.
     */
    class RankAdapter(var okamiMode: Boolean) : BaseQuickAdapter<ProphesyRank, BaseViewHolder>(
        2131493291, null
    ) {
        init {
            addChildClickViewIds(R.id.listView)
        }

        override fun convert(holder: BaseViewHolder, item: ProphesyRank) {
            // layoutPosition 0 shows "4" because ranks 1 to 3 are in the top slots.
            holder.setText(R.id.tvRank, (holder.layoutPosition + 4).toString())
            val userImg = holder.getView<SimpleDraweeView>(R.id.userImg)
            userImg.setImageURI(item.avatar)
            holder.setText(R.id.tvUserName, item.nickname)
            val ponitIncome = item.ponitIncome
            // Same sign rule as the top slots: a '+' is added only when the text has no '-'.
            if (ponitIncome?.contains("-") == false) {
                holder.setText(R.id.tvMoney, "+${item.ponitIncome}")
            } else {
                holder.setText(R.id.tvMoney, item.ponitIncome.toString())
            }
            // The income color follows okamiMode: amber for the okami tab, blue for popular.
            holder.setTextColor(
                R.id.tvMoney,
                Color.parseColor(if (okamiMode) "#E8A33D" else "#1E5BD8")
            )
        }
    }

    /**
     * The three views for one top slot, nullable because findViewById may not find them.
     */
    data class ProphesyViewGroup(
        val profit: CustomTextView?,
        val tavAnchor: TopAnchorView?,
        val tvAnchorName: TextView?
    )
}
