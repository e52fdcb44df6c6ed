/*
 * Binds recharge packages to item_recharge rows, showing the exchange amount, a yuan price and a
 * checked state taken from each item's isSelected flag.
 */
package app.live.adapter

import com.evrobex.mitebex.R
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.RechargeRelationshipBean
import java.text.DecimalFormat

class RechargeAdapter(data:List<RechargeRelationshipBean.Item>? )
    : BaseQuickAdapter<RechargeRelationshipBean.Item, BaseViewHolder>(R.layout.item_recharge, data?.toMutableList()){

    override fun convert(holder: BaseViewHolder, item: RechargeRelationshipBean.Item) {
        val rd = item
        holder?.setText(R.id.package_value,"${rd.exchangeAmount}")
        // rechargeAmount is in hundredths of a yuan, and "#.##" drops trailing zeros, so 1990
        // shows as 19.9 and 600 as 6.
        holder?.setText(R.id.package_price,"¥"+ DecimalFormat("#.##").format(rd.rechargeAmount / 100f))

        // isSelected drives both check views. Changing it on a bean only shows after the row is
        // bound again.
        holder?.getView<View>(R.id.iv_checked)?.isSelected = rd.isSelected
        holder?.setVisible(R.id.iv_check,rd.isSelected)

    }

}
