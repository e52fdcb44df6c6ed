/*
 * Shows a strip of circle tabs loaded from the API above a two-page pager of topic lists. initView
 * builds the pager and its indicator and keeps the page fragments for getChildTabs. initListeners
 * requests the circles and hands them to bindTabs. bindTabs picks a grid or scrolling layout by
 * count and wires subscribe clicks to open the circle list screen. The root view consumes system
 * window insets.
 */
package app.home.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.ResultCallback
import app.score.adapter.FragmentListAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CommunityCircleListActivity
import com.evrobex.mitebex.adapter.navigator.SlideYellowLineCommonNavigator
import com.evrobex.mitebex.fragment.CenterLayoutManager
import com.evrobex.mitebex.model.CircleTopicBean
import com.evrobex.mitebex.model.CircleTopicResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import mitebex.community.adapter.CircleTopicAdapter
import kotlinx.android.synthetic.main.fragment_circle.*
import net.lucode.hackware.magicindicator.MagicIndicator
import app.kit.view.tab.ext.bindViewPager2

class CircleTopicFragment : TabFragment(R.layout.fragment_circle) {
    /**
     * Assigned only in bindTabs, so it must not be read before the circle request has delivered
     * data.
     */
    private lateinit var tabAdapter: CircleTopicAdapter
    /**
     * Null until initView runs; getChildTabs returns it so the two topic pages can be reached from
     * outside.
     */
    private var pageFragments: List<TopicListFragment>? = null

    companion object {

        /**
         * Titles and fragments are built in the same order, new topics (type 1) then hot (type 2),
         * so tab index matches page index; the fragments are returned so the caller can keep them.
         */
        fun setupPager(
            context: Context,
            fragmentManager: FragmentManager,
            lifecycle: Lifecycle,
            viewPager: ViewPager2,
            miTabs: MagicIndicator,
            circleId: Long?
        ): List<TopicListFragment> {
            val tabList = listOf(
                context.resources.getString(R.string.new_topic),
                context.resources.getString(R.string.hot)
            )
            val commonNavigator = SlideYellowLineCommonNavigator(context, viewPager, tabList)
            miTabs.navigator = commonNavigator
            miTabs.bindViewPager2(viewPager)
            val fragmentList = listOf(
                TopicListFragment.newInstance(circleId, 1),
                TopicListFragment.newInstance(circleId, 2)
            )
            val fragmentAdapter = FragmentListAdapter(
                fragmentManager,
                lifecycle,
                fragmentList
            )
            viewPager.setAdapter(fragmentAdapter)
            // Lets ancestor views intercept touch events again.
            viewPager.requestDisallowInterceptTouchEvent(false)
            return fragmentList
        }

        /**
         * Up to four circles share the width through a grid whose span count equals the circle
         * count (at least one), e.g. 3 circles give 3 equal columns; more than four scroll
         * horizontally instead.
         */
        private fun bindTabs(self: CircleTopicFragment, circles: List<CircleTopicBean>) {
            val layoutManager: RecyclerView.LayoutManager
            // 少于等于4个圈子时平分宽度, 否则横向滚动
            if (circles.size <= 4) {
                layoutManager = GridLayoutManager(self.context, maxOf(1, circles.size))
                self.rvTitle?.layoutManager = layoutManager
                self.tabAdapter = CircleTopicAdapter(true)
                self.rvTitle?.adapter = self.tabAdapter
            } else {
                layoutManager = CenterLayoutManager(self.attachedContext, RecyclerView.HORIZONTAL, false)
                self.rvTitle?.layoutManager = layoutManager
                self.tabAdapter = CircleTopicAdapter(false)
                self.rvTitle?.adapter = self.tabAdapter
                // Removes any decoration left from an earlier bind before adding one, so repeated
                // binds do not stack spacing; the grid branch adds none.
                self.rvTitle?.let { while (it.itemDecorationCount > 0) it.removeItemDecorationAt(0) }
                self.rvTitle?.addItemDecoration(
                    ItemSpacingDecoration(
                        self.context,
                        R.dimen.px40,
                        null,
                        R.dimen.px40,
                        null,
                        R.dimen.px103,
                        R.dimen.px103,
                        0
                    )
                )
            }
            // setList replaces the items; the click handler below reads the bean from
            // tabAdapter.data at the clicked position.
            self.tabAdapter.setList(circles)
            self.tabAdapter.setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.layout_subscribe) {
                    val bean = self.tabAdapter.data[position]
                    val intent = Intent(self.context, CommunityCircleListActivity::class.java)
                    // The bean goes in as an extra under CIRCLE_ID, so CircleTopicBean must match
                    // a Serializable or Parcelable putExtra overload.
                    intent.putExtra("CIRCLE_ID", bean)
                    // context is null once the fragment is detached, in which case no activity
                    // starts.
                    self.context?.startActivity(intent)
                }
            }
        }

        /**
         * Returns the insets with system window insets marked consumed, so they are not passed on
         * to children; null input yields null.
         */
        fun applyWindowInsets(v: View, insets: WindowInsetsCompat?): WindowInsetsCompat? {
            if (null != insets) {
                return insets.consumeSystemWindowInsets()
            }
            return null
        }
    }

    /**
     * Both overrides bind the tabs whenever data is non-null, so a response delivered through both
     * paths is bound twice, each time replacing the layout manager and adapter.
     */
    override fun initListeners() {
        LiveApi.getCircleTopics(context,
            object : ResultCallback<CircleTopicResult>(CircleTopicResult::class.java) {
                override fun onResult(result: CircleTopicResult?) {
                    result?.data?.let { bindTabs(this@CircleTopicFragment, it) }
                }

                override fun handleData(response: CircleTopicResult) {
                    response.data?.let { bindTabs(this@CircleTopicFragment, it) }
                }
            })
    }

    override fun initView() {
        // The method reference forwards each inset dispatch on clRoot to applyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(clRoot, ::applyWindowInsets)
        pageFragments = setupPager(
            requireContext(),
            childFragmentManager,
            lifecycle,
            viewPager,
            miTabs,
            null
        )
    }

    /**
     * Returns null before initView has run.
     */
    override fun getChildTabs(): List<TabFragment>? {
        return pageFragments
    }

    /**
     * Index 0 is the new topics page and 1 the hot page, following setupPager's order.
     */
    override fun switchToTab(index: Int) {
        viewPager.setCurrentItem(index)
    }

}
