/*
 * Shows one daily sign-in reward: its description, its amount with a plus sign, and a coin image
 * chosen by the reward's day. setData only overwrites the three inflated children, so it can be
 * called again on the same view.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RewardBean

class DailySignItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.item_daily_sign_layout, this)
    }

    fun setData(bean: RewardBean) {
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val ivCoin = findViewById<ImageView>(R.id.ivCoin)
        val tvCoin = findViewById<TextView>(R.id.tvCoin)
        tvTitle!!.text = bean.description
        tvCoin!!.text = "+${bean.amount ?: 0}"
        // Days 1 and 2 share the first image and days 6 and 7 share the last, so days 1 to 7 use
        // five images. Any other day, including null, falls to the else image. A null amount shows
        // as "+0".
        when(bean.day) {
            1, 2 -> ivCoin!!.setImageResource(R.mipmap.icon_daily_sign_glod_one)
            3 -> ivCoin!!.setImageResource(R.mipmap.icon_daily_sign_glod_two)
            4 -> ivCoin!!.setImageResource(R.mipmap.icon_daily_sign_glod_three)
            5 -> ivCoin!!.setImageResource(R.mipmap.icon_daily_sign_glod_four)
            6, 7 -> ivCoin!!.setImageResource(R.mipmap.icon_daily_sign_glod_five)
            else -> ivCoin!!.setImageResource(2131624073)
        }
    }
}
