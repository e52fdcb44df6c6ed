/*
 * Shows a red badge on one tab of a pager title strip, and only while the activity says its
 * community content is not empty. The badge view is inflated fresh for the matching tab and placed
 * by two rules, one horizontal and one vertical, that offset it from the title text's right and
 * top edges.
 */
package app.anchor.detail

import android.view.View
import app.live.adapter.tab.badge.BadgeApplier
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

/**
 * Adds a red badge to the hot topics tab at index, which is there when the match has community posts.
 */
class BadgeInitializer(
    val activity: CompetitionDetailsActivity,
    val index: Int
) : BadgeApplier {
    override fun applyBadge(badgePagerTitleView: BoldBadgePagerTitleView, position: Int) {
        // Both conditions must hold, so every other position is left unchanged and keeps whatever
        // badge state it already has.
        if (!activity.isCommunityEmpty && position == index) {
            val badgeView = View.inflate(activity, R.layout.badge_red, null)
            badgePagerTitleView.setBadgeView(badgeView)
            // getDimension returns pixels as a float, and toInt drops the fraction, so 36.75
            // becomes 36.
            badgePagerTitleView.xBadgeRule =
                BadgeRule(
                    BadgeAnchor.CONTENT_RIGHT,
                    activity.resources.getDimension(R.dimen.dp_14)
                        .toInt()
                )
            badgePagerTitleView.yBadgeRule =
                BadgeRule(
                    BadgeAnchor.CONTENT_TOP,
                    activity.resources.getDimension(R.dimen.dp_10)
                        .toInt()
                )
        }
    }
}
