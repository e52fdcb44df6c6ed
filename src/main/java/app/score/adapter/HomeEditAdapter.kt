/*
 * Binds one home item with its title and image. Selected items show a numbered circle and
 * unselected ones show an add marker, whose visibility editMode decides.
 */
package app.score.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataEditBean
import app.live.util.ImageEngine

class HomeEditAdapter : BaseQuickAdapter<HomeDataEditBean, BaseViewHolder>(R.layout.home_edit_item, null) {
    var editMode: Boolean = false

    override fun convert(helper: BaseViewHolder, item: HomeDataEditBean) {
        helper.setText(R.id.txtTitle, item.name)

        val itemImage = helper.getView<ImageView>(R.id.imgTeam)
        ImageEngine.getInstance().loadImage(context, item.imageUrl, itemImage, R.drawable.loading)

        if (item.isSelect) {
            helper.setBackgroundResource(R.id.txtNum, R.drawable.circle_bg)
            // The number shown is the absolute value of sort + 4, so sort 1 gives "5" and sort -6
            // gives "2".
            helper.setText(R.id.txtNum, Math.abs(item.sort + 4).toString())
            helper.setGone(R.id.txtAdd, true)
        } else {
            helper.setBackgroundResource(R.id.txtNum, R.drawable.add_bg)
            // The add marker shows only while editMode is true, so the caller must rebind after
            // changing it.
            helper.setGone(R.id.txtAdd, !editMode)
            helper.setText(R.id.txtNum, "")
        }
    }
}
