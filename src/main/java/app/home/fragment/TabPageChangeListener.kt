package app.home.fragment

import androidx.viewpager.widget.ViewPager
import com.evrobex.mitebex.fragment.MatchLiveFragment

/** Keeps the match page's selected child tab and logs it, by its game type, as the user switches. */
class TabPageChangeListener(private val host: MatchLiveFragment) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        host.navigatedIndex = position
        val item = host.getChildTabs()?.getOrNull(position)?.arguments?.getSerializable("game_type_param")
        (item as? MatchLiveFragment.TabItem)?.let { host.trackTabSelected(it.gameType) }
    }
}
