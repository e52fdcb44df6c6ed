/*
 * Shows a paged two-column grid of rooms for one tag, fetched through LiveApi and bound into a
 * RoomAdapter inside a pull-to-refresh layout. initView reads the tag and wires up the refresh
 * layout, grid, spacing, scroll hooks and adapter, and initListeners loads the first page. Each
 * response goes through bindPage, which replaces the list on page 1, appends on later pages,
 * records currentPage and toggles the empty state. Views are looked up through a per-id cache that
 * onDestroyView clears. lastRefreshTime lets logVisible reload data that has gone stale.
 */
package app.home.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.RoomAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import common.util.DensityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lzy.okgo.cache.CacheMode
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.PagesBean
import com.evrobex.mitebex.model.RoomBean
import com.evrobex.mitebex.model.RoomsAppResult
import com.evrobex.mitebex.widgets.LoadingHeader
import com.evrobex.mitebex.widgets.StateView

open class RoomListFragment constructor() : TabFragment(2131493057) {
    /**
     * Created in initView and null before that, so the null-safe calls on it do nothing until
     * then.
     */
    protected var adapter: RoomAdapter? = null
    /**
     * Read from the "tag_id_param" argument in initView and sent with every page request; it stays
     * 0 when no arguments are set.
     */
    var tagId: Long = 0L
    /**
     * Set only in handleData; 0 means no load has succeeded yet, which logVisible uses to skip its
     * age check.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Maps a view id to the view found for it; only non-null lookups are stored, so a missing view
     * is searched for again on each call.
     */
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()
    protected val firstPage: Int = 1
    override val pageSize: Int = 40
    /**
     * The last page passed to bindPage; onLoadMore asks for the next one. Example: after page 3 is
     * bound, load-more requests page 4.
     */
    private var currentPage: Int = 1
    protected val itemClickListener: OnItemClickListener = OnItemClickListener { adapter, view, position ->
        onItemClick(adapter, view, position)
    }

    /**
     * Opens LiveDetailActivity for the tapped room.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast assumes every adapter item is a RoomBean; the room is handed to the detail
        // screen under "room_bean_key".
        val roomBean = adapter.data[position] as RoomBean
        val intent = Intent(context, LiveDetailActivity::class.java)
        intent.putExtra("room_bean_key", roomBean)
        context?.startActivity(intent)
    }

    open fun bindPage(
        page: Int,
        roomsPage: PagesBean<RoomBean>?
    ) {
        // Set before the rows check, so a response without rows still moves the page counter.
        currentPage = page
        // Null rows leave the adapter unchanged; the first page replaces the list and later pages
        // append to it.
        roomsPage?.rows?.let {
            if (page == firstPage) {
                adapter?.setList(it)
            } else {
                adapter?.addData(it)
            }
        }

        // A missing page count counts as 0, which turns load-more off. Example: page 2 of 5 keeps
        // it on, and page 5 of 5 turns it off.
        val totalPage = roomsPage?.pages
        // Only the first page can show the empty state; a later page, empty or not, hides it.
        if (page == firstPage && (roomsPage?.rows == null || roomsPage.rows.isEmpty())) {
            val context = context
            val resources = context?.resources
            // Without a context no text is resolved, and StateView receives null.
            val emptyText = if (context == null || resources == null) {
                null;
            } else {
                resources.getString(2131820930);
            }
            showEmptyState(true, emptyText)
        } else {
            showEmptyState(false);
        }

        // Loading more is only possible while pages remain
        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(page < (totalPage ?: 0))
    }

    /**
     * Requests one page of rooms for tagId with pageSize rows and passes mode through;
     * pull-to-refresh uses CacheMode.NO_CACHE, while the first load and load-more pass null.
     */
    fun requestPage(page: Int, mode: CacheMode?) {
        LiveApi.instance.getRoomList(
            context,
            tagId,
            page,
            pageSize,
            mode,
            object : ResultCallback<RoomsAppResult>(RoomsAppResult::class.java) {
                // Records whether onResult has bound a result for this request; only
                // showErrorToast reads it.
                var received: Boolean = false
                // Stamps the refresh time, binds the page, then ends the refresh or load-more
                // animation, depending on whether this was the first page.
                override fun handleData(result: RoomsAppResult) {
                    lastRefreshTime = System.currentTimeMillis()
                    bindPage(page, result.data)
                    if (page == firstPage) {
                        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(true)
                    } else {
                        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(true)
                    }
                }

                // Binds a non-null result but neither ends the refresh animation nor updates
                // lastRefreshTime.
                override fun onResult(result: RoomsAppResult?) {
                    result?.run {
                        received = true
                        bindPage(page, result.data)
                    }
                }

                // Keeps the base toast, then ends the matching spinner as failed.
                override fun showErrorToast(code: Int?, message: String?) {
                    super.showErrorToast(code, message)
                    // A failed first page disables load-more; a failed later page re-enables it so
                    // the same page can be asked for again.
                    if (page == firstPage) {
                        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(false);
                        // An error empty state is only shown when no result has yet been bound for
                        // this first-page request and the list is empty, so a list that is already
                        // showing stays visible.
                        if (!received && adapter?.data.isNullOrEmpty()) {
                            // Uses the fragment's context, because inside the callback object this
                            // refers to the callback.
                            val context = this@RoomListFragment.context;
                            val resources = context?.resources
                            val emptyText = if (context == null || resources == null) {
                                null;
                            } else {
                                resources.getString(2131820924);
                            }
                            showEmptyState(true, emptyText);
                        }
                    } else {
                        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(true);
                        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(false);
                    }
                }
            })
    }

    /**
     * When show is true, emptyText is passed to StateView.showContent; otherwise the view is
     * hidden. Nothing happens while the fragment is not added.
     */
    open fun showEmptyState(show: Boolean, emptyText: String? = null) {
        try {
            if (isAdded) {
                if (show) {
                    (findViewCached(R.id.vsEmptyContentHolder) as StateView?)?.showContent(emptyText)
                } else {
                    (findViewCached(R.id.vsEmptyContentHolder) as StateView?)?.hide()
                }
            }
        } catch (ex: Exception) {
            // An exception from the lookup or from StateView is printed and swallowed, so a failed
            // state change never reaches the caller.
            ex.printStackTrace()
        }
    }

    override fun initListeners() {
        // Loads the first page with a null cache mode.
        requestPage(firstPage, null)
    }

    override fun initView() {
        arguments?.let {
            tagId = it.getLong("tag_id_param")
        }

        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnRefreshListener {
            // Pull-to-refresh goes to onRefresh, and load-more goes to onLoadMore.
            onRefresh(it)
        }

        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnLoadMoreListener {
            onLoadMore(it)
        }

        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableAutoLoadMore(true)

        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.setRefreshHeader(LoadingHeader(requireContext()))

        (findViewCached(R.id.rvRecyclerView) as RecyclerView?)?.run {
            // Two columns; GridSpacing's column math, position % 2, depends on this count.
            layoutManager = GridLayoutManager(this@RoomListFragment.context, 2)
        }

        (findViewCached(R.id.rvRecyclerView) as RecyclerView?)?.run {
            // isEdgeIncluded is read only once, here, so an override must return a fixed value.
            addItemDecoration(GridSpacing(this@RoomListFragment.context, isEdgeIncluded()))
        }

        context?.let {
            val topOverlayHeight = it.getResources().getDimension(2131165403)
        }

        (findViewCached(R.id.rvRecyclerView) as RecyclerView?)?.run {
            // Forwards the scroll state and the absolute vertical offset to the open hooks that
            // subclasses override.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)

                    onScrollStateChange(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // This is the total distance scrolled from the top, not this event's dy.
                    val verticalOffset = recyclerView.computeVerticalScrollOffset()
                    onScrolledOffset(verticalOffset)
                }
            })
        }

        // Attached after the layout manager and decoration are set, and before the item click
        // listener is added.
        adapter = RoomAdapter()
        (findViewCached(R.id.rvRecyclerView) as RecyclerView?)?.run {
            setAdapter(this@RoomListFragment.adapter)
        }
        adapter?.setOnItemClickListener(itemClickListener)

        // Hide the list while the state view is shown
        (findViewCached(R.id.vsEmptyContentHolder) as StateView?)?.onStateChangedListener = { show: Boolean ->
            (findViewCached(R.id.rvRecyclerView) as RecyclerView?)?.setVisibility(if (show) View.GONE else View.VISIBLE)
        }
        (findViewCached(R.id.vsEmptyContentHolder) as StateView?)?.setOnRetryClick {
            // Retry only triggers the layout's auto refresh, which then reaches onRefresh.
            onRetryClick(it)
        }
    }

    /**
     * Subclasses return true so that GridSpacing leaves the first item without offsets.
     */
    open fun isEdgeIncluded(): Boolean {
        return false
    }

    override fun logVisible() {
        super.logVisible()

        // Nothing has loaded yet, so there is no age to compare.
        if (lastRefreshTime == 0L) {
            return
        }

        // Refresh again when the data is older than five minutes
        if (System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
            (findViewCached(R.id.rvRecyclerView) as RecyclerView?)?.run {
                // Returns to the top before the automatic refresh, since page 1 replaces the whole
                // list.
                scrollToPosition(0)
            }

            (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.run {
                autoRefresh()
            }
        }
    }

    private fun onRefresh(it: RefreshLayout) {
        // Always page 1 with NO_CACHE; onDataRefresh runs right after the request is sent, not
        // when its response arrives.
        requestPage(1, CacheMode.NO_CACHE);
        onDataRefresh()
    }

    private fun onLoadMore(it: RefreshLayout) {
        // Uses the page stored by the last bindPage, so a failed load-more retries the same page.
        requestPage(currentPage + 1, null)
    }
    /**
     * Empty hooks for subclasses; the base class does nothing on scroll or refresh.
     */
    open fun onScrollStateChange(recyclerView: RecyclerView, newState: Int) {
    }

    open fun onScrolledOffset(verticalOffset: Int) {
    }

    open fun onDataRefresh() {
    }

    private fun onRetryClick(it: View?) {
        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout?)?.run {
            autoRefresh()
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache after the view is destroyed so it keeps no views from the old layout;
        // later lookups fill it again.
        clearViewCache()
    }

    /**
     * Returns the cached view or finds it in the current root view; the result is null when there
     * is no view yet or the id is absent.
     */
    open fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Spaces a two-column grid: the outer sides get sideSpacing, the gap between the columns is
     * split in half across the two items, the first row gets top spacing and every item gets
     * bottom spacing.
     */
    class GridSpacing : RecyclerView.ItemDecoration {
        private val innerSpacing: Int;
        private val sideSpacing: Int;
        private val includeEdge: Boolean;
        private val verticalSpacing: Int

        constructor(context: Context?, includeEdge: Boolean) {
            val resources = context?.resources
            // Each spacing falls back to a dp value when there is no context or resources.
            this.sideSpacing = if (context == null || resources == null) {
                DensityUtils.dp2px(context, 10.0);
            } else {
                resources.getDimension(2131165347).toInt();
            }
            this.innerSpacing = if (context == null || resources == null) {
                DensityUtils.dp2px(context, 7.0);
            } else {
                resources.getDimension(2131165687).toInt();
            }
            // Reads the same dimension as innerSpacing, so the row gap equals the column gap.
            this.verticalSpacing = if (context == null || resources == null) {
                DensityUtils.dp2px(context, 7.0);
            } else {
                resources.getDimension(2131165687).toInt();
            }
            this.includeEdge = includeEdge
        }

        override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
            var position = itemPosition
            // With includeEdge the first item gets no offsets and is left out of the grid
            if (includeEdge) {
                if (position == 0) {
                    return
                }
                position--
            }
            // Example: position 3 is column 1 and not in the first row, so left is innerSpacing /
            // 2, top is 0 and right is sideSpacing.
            val column = position % 2
            outRect.left = if (column == 0) sideSpacing else innerSpacing / 2
            outRect.top = if (position < 2) verticalSpacing else 0
            outRect.right = if (column == 0) innerSpacing / 2 else sideSpacing
            outRect.bottom = verticalSpacing
        }
    }
}
