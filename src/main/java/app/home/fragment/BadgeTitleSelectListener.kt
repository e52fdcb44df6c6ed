package app.home.fragment

import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import app.live.adapter.tab.badge.BadgeApplier

/**
 * Badge-binder applied to every tab title: the title view of the tab at
 * position 4 is kept on the fragment.
 */
class BadgeTitleSelectListener(private val fragment: MatchLiveFragment) : BadgeApplier {

    /**
     * Called for each tab. Only position 4 is kept, and a later call for it replaces the stored
     * view.
     */
    override fun applyBadge(badgePagerTitleView: BoldBadgePagerTitleView, position: Int) {
        if (position == 4) {
            fragment.titleView = badgePagerTitleView
        }
    }
}
