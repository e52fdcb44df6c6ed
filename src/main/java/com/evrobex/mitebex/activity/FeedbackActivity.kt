/*
 * Builds a two-tab feedback screen: a pager holds a submit-feedback fragment and a feedback-list
 * fragment, and a title tab strip labelled with two string resources follows that pager. initView
 * reads views from the layout that onCreate inflates, so it can only work after setContentView has
 * run.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import app.kit.view.tab.ext.bindViewPager
import app.anchor.detail.BaseActivity
import app.score.adapter.FragmentListAdapter
import app.home.fragment.FeedbackFragment2
import app.home.fragment.FeedbackListFragment
import app.home.fragment.TabFragment
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.SlideWhiteLineCommonNavigator
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    override fun initView() {
        // Fragment order must match the title order in list below: index 0 is FeedbackFragment2,
        // index 1 is FeedbackListFragment.
        val fragList = arrayOf(
            FeedbackFragment2(),
            FeedbackListFragment()
        ).toMutableList<TabFragment>()
        val list: MutableList<String> =
            arrayOf(getString(R.string.fb_check_feedback), getString(R.string.fb_check_feedback_list)).toMutableList<String>()
        vpContentViewPager?.adapter = FragmentListAdapter(this, fragList)
        // The navigator gets the same pager and title list, so each tab label lines up with the
        // page at that index.
        miFbTitleTabs?.navigator = SlideWhiteLineCommonNavigator(
            this,
            vpContentViewPager,
            list
        )
        miFbTitleTabs?.bindViewPager(vpContentViewPager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
    }
}
