/*
 * Adds count badges to the expert page's tab titles. Tab index 0 uses getRecommendCount, 1 uses
 * getPubCount and 2 uses getReplyCount. Any other index, or a missing userInfo, gives a count of 0
 * and no badge.
 */
package app.anchor.detail

import android.view.LayoutInflater
import android.widget.TextView
import app.live.adapter.tab.badge.BadgeApplier
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.ExpertPageActivity
import com.evrobex.mitebex.model.ExpertHomepageBean
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

class ExpertTabBadgeProvider(
        private val homepage:ExpertHomepageBean,
        private val activity:ExpertPageActivity
):BadgeApplier {
    override fun applyBadge(badgePagerTitleView: BoldBadgePagerTitleView, index: Int) {
        var count = 0
        // Auto-cancel is switched off on every call, including calls that end up setting no badge.
        badgePagerTitleView.isAutoCancelBadge = false
        when (index) {
            0 -> count = homepage.userInfo?.getRecommendCount() ?: 0
            1 -> count = homepage.userInfo?.getPubCount() ?: 0
            2 -> count = homepage.userInfo?.getReplyCount() ?: 0
        }
        // A count of 0 or less leaves the title view as it is, with no badge view assigned.
        if (count > 0) {
            // The layout is inflated with a null parent, so the root's layout params from the XML
            // are not applied.
            val textView = LayoutInflater.from(activity).inflate(R.layout.layout_badge, null) as TextView
            textView.text = count.toString()
            badgePagerTitleView.badgeView = textView
            // The badge is anchored to the content's right edge, shifted by the qb_px_22 dimension
            // truncated to whole pixels, and to the content's top, shifted by -10.
            badgePagerTitleView.xBadgeRule = BadgeRule(BadgeAnchor.CONTENT_RIGHT, activity.resources.getDimension(R.dimen.qb_px_22).toInt())
            badgePagerTitleView.yBadgeRule = BadgeRule(BadgeAnchor.CONTENT_TOP, -10)
        }

    }

}
