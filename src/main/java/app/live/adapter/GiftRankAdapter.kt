/*
 * Shows the gift ranking, where each row gets its rank from its layout position along with the
 * gifter's avatar, level, name and diamond count. The top three rows get red, orange and yellow
 * rounded badges, and all other rows get grey. The four drawables are built once per adapter and
 * shared by every row that uses them.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.GiftRankBeanItem
import com.evrobex.mitebex.widgets.LevelView
import com.youth.banner.util.BannerUtils

class GiftRankAdapter :
    BaseQuickAdapter<GiftRankBeanItem, BaseViewHolder>(R.layout.adapter_gift_rank, null) {

    /**
     * The 3dp radius is converted to pixels once, when the adapter is created.
     */
    private val cornerRadius = BannerUtils.dp2px(3f).toFloat()

    private val rank1Background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.parseColor("#F94C4C"))
        // The qualified reference reads the adapter's field. Inside apply, the bare name would
        // resolve to the drawable's own cornerRadius property.
        cornerRadius = this@GiftRankAdapter.cornerRadius
    }

    private val rank2Background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.parseColor("#FF6C00"))
        cornerRadius = this@GiftRankAdapter.cornerRadius
    }

    private val rank3Background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.parseColor("#FFB100"))
        cornerRadius = this@GiftRankAdapter.cornerRadius
    }

    private val otherRankBackground = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(Color.parseColor("#CBCBCB"))
        cornerRadius = this@GiftRankAdapter.cornerRadius
    }

    override fun convert(helper: BaseViewHolder, item: GiftRankBeanItem) {
        // The rank is the layout position plus one, which relies on there being no header rows and
        // on the data arriving in rank order.
        helper.setText(R.id.position_tv, "${helper.layoutPosition + 1}")
        helper.getView<SimpleDraweeView>(R.id.avatar_view)?.setImageURI(item.userImg)
        helper.getView<LevelView>(R.id.level_view)?.setLevel(item.userLevel)
        helper.setText(R.id.name_tv, item.nickname)
        helper.setText(R.id.zuanshi_tv, item.diamonds)
        // Hides the bottom spacer only on the last row.
        helper.setGone(R.id.space_view, helper.layoutPosition == data.size - 1)

        // For example, layoutPosition 0 is rank 1 and gets the red badge.
        val background = when (helper.layoutPosition) {
            0 -> rank1Background
            1 -> rank2Background
            2 -> rank3Background
            else -> otherRankBackground
        }
        helper.getView<RelativeLayout>(R.id.position_rl)?.background = background
    }
}
