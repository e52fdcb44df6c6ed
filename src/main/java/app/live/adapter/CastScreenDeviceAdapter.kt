/*
 * Lists cast-screen devices by name; the adapter works on a mutable copy of the given list, so
 * later changes to the caller's list do not reach it.
 */
package app.live.adapter

import com.evrobex.mitebex.R
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.CastScreenDeviceBean

class CastScreenDeviceAdapter(data: List<CastScreenDeviceBean>) :
    BaseQuickAdapter<CastScreenDeviceBean, BaseViewHolder>(R.layout.adapter_cast_screen_device, data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, bean: CastScreenDeviceBean) {
        helper.getView<TextView>(R.id.device_name_tv).text = bean.name
    }
}
