package app.live.adapter.tab.badge

import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView

/** Puts a badge (or nothing) on the title of the tab at an index, as a navigator builds it. */
interface BadgeApplier {
    fun applyBadge(badgePagerTitleView: BoldBadgePagerTitleView, index: Int)
}
