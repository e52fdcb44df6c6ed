/*
 * Feeds a fixed list of existing fragment instances to a ViewPager2, using each fragment's hash
 * code as its item id. createFragment returns the instance at the position rather than a new one,
 * and records that id, so containsItem answers true only for fragments already handed out through
 * this adapter.
 */
package app.score.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList
import java.util.HashSet

class FragmentListAdapter: FragmentStateAdapter {

    var fragments: List<Fragment> = ArrayList()

    /**
     * Ids recorded by createFragment; containsItem reads this set.
     */
    val itemIds: HashSet<Long> = HashSet()

    constructor(fragmentActivity: FragmentActivity, mFragments: List<Fragment>)
            : super(fragmentActivity) {
        this.fragments = mFragments
    }

    constructor(fragment: Fragment, mFragments: List<Fragment>)
            : super(fragment) {
        this.fragments = mFragments
    }

    constructor(
        fragmentManager: FragmentManager, lifecycle: Lifecycle,
        mFragments: List<Fragment>
    ): super(fragmentManager, lifecycle) {
        this.fragments = mFragments
    }

    override fun createFragment(position: Int): Fragment {
        itemIds.add(fragments[position].hashCode().toLong())
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }

    /**
     * Must give the same value that createFragment stores, or containsItem would not recognise the
     * page.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }
}
