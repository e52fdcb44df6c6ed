/*
 * Turns a list of integer result codes into cells whose only binding is the container background.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 根据结果值设置背景
 */
class ResultBackgroundAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_result_background) {

    /**
     * The drawable suffixes do not follow the values: -1 uses box2, 1 uses box0 and 2 uses box1.
     * Swapping case bodies changes which result gets which look.
     */
    override fun convert(holder: BaseViewHolder, item: Int) {
        with(holder) {
            // Only -1, 1 and 2 map to a background. Any other value clears the container
            // background.
            when (item) {
                -1 ->
                    setBackgroundResource(R.id.container, R.drawable.live_result_box2)

                1 ->
                    setBackgroundResource(R.id.container, R.drawable.live_result_box0)

                2 ->
                    setBackgroundResource(R.id.container, R.drawable.live_result_box1)

                else ->
                    setBackgroundResource(R.id.container, 0)
            }
        }
    }
}
