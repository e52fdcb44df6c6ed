/*
 * Shows a community list that loads only for a signed-in user, with a header row of subscribed
 * experts above it. initView inflates the header and attaches it to the inherited list adapter, so
 * rvTitle is set before refreshData uses it. Each refresh also fetches the subscription list,
 * which can arrive first from cache and then from the network. Every arrival rebuilds the header
 * row's layout manager and adapter. Tapping an avatar in that row opens the expert's page.
 */
package app.home.fragment

import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.ExpertPageActivity
import com.evrobex.mitebex.fragment.CenterLayoutManager
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.model.SubscriptionUserBean
import com.evrobex.mitebex.model.SubscriptionUserListResult
import mitebex.community.adapter.SubscriptionUserAdapter
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.chad.library.adapter.base.listener.OnItemClickListener

class ExpertSubscriptionFragment : BaseCommunityListFragment() {
    override fun getListType(): Int = 3

    private lateinit var tabAdapter: SubscriptionUserAdapter

    private lateinit var rvTitle: RecyclerView

    /**
     * No extra request parameters are supplied for this list.
     */
    override fun getRequestParams(): Map<String, Any> = emptyMap()

    /**
     * Without session user info nothing is loaded, neither the list nor the subscription row.
     */
    override fun refreshData(isRefresh: Boolean) {
        if (UserSession.instance.hasUserInfo()) {
            super.refreshData(isRefresh)
            // With FIRST_CACHE_THEN_REQUEST the callback can fire twice, once with cached data and
            // once with the server reply. Both paths go to updateTabs, so the row ends up showing
            // the latest set.
            LiveApi.instance.postRequest(context,
                "live-api/v2.2/userDiary/subscriptionUserList",
                null,
                CacheMode.FIRST_CACHE_THEN_REQUEST,
                object : ResultCallback<SubscriptionUserListResult>(SubscriptionUserListResult::class.java) {
                    override fun handleData(result: SubscriptionUserListResult) {
                        result.data?.let { updateTabs(it) }
                    }

                    override fun onResult(result: SubscriptionUserListResult?) {
                        result?.data?.let { updateTabs(it) }
                    }
                })
        }
    }

    /**
     * The count picks the layout. For example, 3 users get a 3-span grid, while 0 users or 5 or
     * more get a horizontal centering list. A new adapter is made on every call, so addData never
     * appends to an earlier result.
     */
    private fun updateTabs(list: List<SubscriptionUserBean>) {
        // Up to four subscriptions fill one row; more scroll horizontally
        val layoutManager = if (1 <= list.size && list.size < 5) {
            tabAdapter = SubscriptionUserAdapter(true)
            GridLayoutManager(context, list.size)
        } else {
            tabAdapter = SubscriptionUserAdapter(false)
            val manager = CenterLayoutManager(attachedContext, LinearLayoutManager.HORIZONTAL, false)
            // Old decorations are cleared first, so repeated updates do not stack the spacing.
            while (rvTitle.itemDecorationCount > 0) rvTitle.removeItemDecorationAt(0)
            rvTitle.addItemDecoration(ItemSpacingDecoration(
                context,
                leftRes = R.dimen.dp10,
                firstEdgeRes = R.dimen.dp10,
                lastEdgeRes = R.dimen.dp20,
                rightRes = R.dimen.dp20,
                horizontal = LinearLayoutManager.HORIZONTAL
            ))
            manager
        }
        rvTitle.layoutManager = layoutManager
        rvTitle.adapter = tabAdapter
        tabAdapter.addData(list)

        // Only taps on the iv_pic child act; any other click reaches the bare return and does
        // nothing.
        tabAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            if (view.id == R.id.iv_pic) {
                (tabAdapter.data[position] as SubscriptionUserBean).run {
                    // A user with no uid is ignored. Otherwise a profile bean is filled from the
                    // row's fields and passed to the expert page along with the uid.
                    uid?.let {
                        val data = ExpertUserInfoBean()
                        data.nickname = nickname
                        data.uid = uid
                        data.avatar = userImg
                        data.level = userLevel
                        ExpertPageActivity.start(requireContext(), uid, data)
                    }
                }
            }
            return@OnItemClickListener
        })
    }

    /**
     * A user with no session info gets no scroll-and-refresh at all.
     */
    override fun scrollToTopAndRefresh() {
        if (UserSession.instance.hasUserInfo()) {
            super.scrollToTopAndRefresh()
        }
    }

    override fun initView() {
        super.initView()
        val headerView = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_head_subscription_item, null, false)
        // The !! fails at once if the header layout has no rvTitle, since updateTabs assumes it is
        // set.
        rvTitle = headerView.findViewById(R.id.rvTitle)!!

        communityAdapter.addHeaderView(headerView)

        // Keeps the subscription header visible even when the list below shows its empty view.
        communityAdapter.headerWithEmptyEnable = true
    }
}
