/*
 * Shows one published pick: team names and logos, a result line, kick-off time and league. Each
 * constructor inflates layout_see_publish_data_view into this view, and setViewData fills its
 * children from a bean.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorHitRateListBeanItem
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 查看发布数据
 */
class SeePublishDataView : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_see_publish_data_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_see_publish_data_view, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_see_publish_data_view, this)
    }

    fun setViewData(bean: AnchorHitRateListBeanItem?) {
        // A null bean leaves the previous content in place.
        bean ?: return
        findViewById<TextView>(R.id.tvHome)!!.text = bean.homeName
        findViewById<TextView>(R.id.tvAway)!!.text = bean.awayName
        // The result line is the play type, a space, then the chosen side with handcp appended
        // directly.
        findViewById<TextView>(R.id.tvResult)!!.text =
            bean.playTypeStr + " " + bean.choseSideStr + bean.handcp

        findViewById<SimpleDraweeView>(R.id.ivHome)!!.setImageURI(bean.homeLogo)
        findViewById<SimpleDraweeView>(R.id.ivAway)!!.setImageURI(bean.awayLogo)

        // Without gtime the time text stays unchanged. Otherwise the seconds become milliseconds,
        // shown with a leading space.
        bean.gtime?.let {
            findViewById<TextView>(R.id.tvTime)!!.text =
                " " + SimpleDateFormat("MM-dd HH:mm").format(Date(it * 1000))
        }

        findViewById<TextView>(R.id.tvTeamType)!!.text = bean.league
    }
}
