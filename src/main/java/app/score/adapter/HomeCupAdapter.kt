/*
 * Binds one cup entry per row: a rounded white name label outlined in a colour chosen by row
 * parity, matching backgrounds for the rank and link views, and a nested list of that cup's scores
 * shown by TeamScoreAdapter. Before the scores go to the nested adapter, each ScoreBean's
 * scoreColor is overwritten with the row colour, so the child rows take the same tint.
 */
package app.score.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataCupBeanItem
import com.evrobex.mitebex.model.ScoreBean
import common.util.DensityUtils

class HomeCupAdapter(val scoreType: Int) : BaseQuickAdapter<HomeDataCupBeanItem, BaseViewHolder>(R.layout.home_cup_list_item, null) {
    override fun convert(helper: BaseViewHolder, item: HomeDataCupBeanItem) {
        val radius = DensityUtils.dpToPx(context, 10.0)
        // Even rows use #FFF8F1 and odd rows use #EBF6FF. For example, layoutPosition 3 gives the
        // blue outline.
        val color = if (helper.layoutPosition % 2 == 0) "#FFF8F1" else "#EBF6FF"
        val border = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            cornerRadius = radius
            setStroke(2, Color.parseColor(color))
        }
        helper.getView<TextView>(R.id.txtEname).background = border
        helper.setText(R.id.txtEname, item.name)

        // Row 0 keeps a white rank cell but still tints the link cell, while every other even row
        // tints both cells.
        if (helper.layoutPosition == 0) {
            helper.setBackgroundColor(R.id.viewRank, Color.WHITE)
            helper.setBackgroundColor(R.id.txtLink, Color.parseColor("#FFF8F1"))
        } else if (helper.layoutPosition % 2 == 0) {
            helper.setBackgroundColor(R.id.viewRank, Color.parseColor("#FFF8F1"))
            helper.setBackgroundColor(R.id.txtLink, Color.parseColor("#FFF8F1"))
        } else {
            helper.setBackgroundColor(R.id.viewRank, Color.parseColor("#EBF6FF"))
            helper.setBackgroundColor(R.id.txtLink, Color.parseColor("#EBF6FF"))
        }

        val mRecyclerView = helper.getView<RecyclerView>(R.id.mRecyclerView)
        // A new layout manager and adapter are created on every bind, so nothing from a recycled
        // row's nested list carries over.
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        val mAdapter: BaseQuickAdapter<ScoreBean, BaseViewHolder> = TeamScoreAdapter(context, scoreType)
        mRecyclerView.adapter = mAdapter
        item.lists.forEach {
            if (helper.layoutPosition % 2 == 0) {
                it.scoreColor = "#FFF8F1"
            } else {
                it.scoreColor = "#EBF6FF"
            }
        }
        mAdapter.setList(item.lists)
    }
}
