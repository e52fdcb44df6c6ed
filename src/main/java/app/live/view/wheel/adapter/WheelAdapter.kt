package app.live.view.wheel.adapter

import com.evrobex.mitebex.model.WheelViewBean

/** The items of a WheelView; each shows its matchName. */
class WheelAdapter(private val items: List<WheelViewBean>?) {

    val itemsCount: Int get() = items?.size ?: 0

    fun getItem(index: Int): String = items?.getOrNull(index)?.matchName ?: ""
}
