/*
 * A badge pager title that sets its inner title text to bold when its tab is selected and back to
 * normal weight when deselected. The badge view's selected state follows the tab.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView

class BoldBadgePagerTitleView(context: Context?) : BadgePagerTitleView(context) {

    /**
     * Calls the inner title view's onDeselected directly instead of super, then sets its text to
     * normal weight and clears the badge's selected state.
     */
    override fun onDeselected(index: Int, totalCount: Int) {
        innerPagerTitleView?.onDeselected(index, totalCount)
        if (innerPagerTitleView is TextView) {
            val innerTitleView: TextView = innerPagerTitleView as TextView
            innerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        }
        badgeView?.isSelected = false
    }

    /**
     * Mirror of onDeselected: super runs first, then the typeface becomes bold and the badge is marked
     * selected.
     */
    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        if (innerPagerTitleView is TextView) {
            val innerTitleView: TextView = innerPagerTitleView as TextView
            innerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        }
        badgeView?.isSelected = true
    }

}
