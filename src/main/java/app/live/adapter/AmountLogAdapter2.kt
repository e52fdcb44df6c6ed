/*
 * Binds each account log entry to a balance-detail row, showing the created time, the order type
 * name, and the amount with a sign and colour chosen by its earnings type.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.AmountLogListBean

class AmountLogAdapter2(data: List<AmountLogListBean.Log>?) : BaseQuickAdapter<AmountLogListBean.Log, BaseViewHolder>(R.layout.item_balance_detail_status_2, data?.toMutableList()) {

    override fun convert(helper: BaseViewHolder, item: AmountLogListBean.Log) {
        helper.setText(R.id.gift_send_data_tv, item.createdTime)
        helper.setText(R.id.gift_send_time_tv, item.orderTypeName)
        // Only earnings type 1 counts as an outgoing amount, shown in red with a minus sign. Any
        // other value is shown in green with a plus sign.
        if (item.userEarningsType!=1) {
            helper.setTextColorRes(R.id.jinbi_tv, R.color.green_9b)
            helper.setText(R.id.jinbi_tv, "+" + item.userAmount)
        } else {
            helper.setTextColorRes(R.id.jinbi_tv, R.color.redEC)
            helper.setText(R.id.jinbi_tv, "-" + item.userAmount)
        }
    }
}
