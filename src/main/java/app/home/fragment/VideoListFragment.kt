/*
 * Shows a paged, pull-to-refresh list of videos for one tag id, fetched through LiveApi and
 * rendered by VideoListAdapter. Each loadData call builds a ListResultCallback that feeds rows
 * into onPageLoaded, which replaces or appends rows, sets currentPage and turns load-more on or
 * off from the page size. The same callback ends the refresh or load-more animation and shows the
 * empty or error state when a first page fails with no rows to show. Item clicks open the detail
 * screen or an external link, and the share button opens a share dialog. Views are found through a
 * per-view cache, and playback is released when a playing row leaves the window or the tab is
 * hidden.
 */
package app.home.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.VideoListAdapter
import app.live.util.ItemSpacingDecoration
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.TextLinkUtils
import cn.jzvd.Jzvd
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.cache.CacheMode
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.VideoDetailActivity
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.model.VideoItemBean
import com.evrobex.mitebex.model.VideoListResult
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.widgets.LoadingHeader
import com.evrobex.mitebex.widgets.StateView
import com.evrobex.mitebex.widgets.player.VideoListPlayer
import kotlin.jvm.internal.Ref

/**
 * 视频列表
 * */
class VideoListFragment : TabFragment(R.layout.fragment_video_list) {

    /**
     * Pages are numbered from 1; comparing against this value is also how callbacks tell a refresh
     * from a load-more.
     */
    private val firstPage = 1

    /**
     *  每页数量
     */
    override val pageSize = 10

    /**
     * Null until initView creates it; the click listeners are attached there with non-null
     * assertions.
     */
    private var adapter: VideoListAdapter? = null

    /**
     * 记录上一次刷新的时间
     */
    private var lastLoadTime: Long = 0

    /**
     *页码参数
     */
    private var currentPage = firstPage

    /**
     * Sent with every list request; stays 0 until set through setTagId or read from the arguments.
     */
    private var tagId: Long = 0

    /**
     * The list reloads only when the id changes and the fragment is attached. Otherwise the stored
     * id (kept in the arguments too, which initView reads) is used by the next loadData call.
     */
    fun setTagId(tagId: Long) {
        if (this.tagId != tagId) {
            this.tagId = tagId
            arguments?.putLong("tag_id_param", tagId)
            if (isAdded)
                loadData(firstPage, null)
        }

    }

    /**
     * The first load passes a null cache mode, while pull-to-refresh passes CacheMode.NO_CACHE.
     */
    override fun initListeners() {
        //首次刷新数据
        loadData(firstPage, null)
    }

    override fun initView() {
        // Bundle.getLong returns 0 when the key was never stored.
        arguments?.apply {
            // setTagId keeps this argument in step, so an id set earlier is read back here.
            tagId = getLong("tag_id_param")
        }

        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnRefreshListener { refreshLayout -> onRefreshRequested(refreshLayout) }
        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnLoadMoreListener { refreshLayout ->
            onLoadMoreRequested(refreshLayout)
        }
        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableAutoLoadMore(true)
        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setRefreshHeader(LoadingHeader(requireContext()))

        val manager = LinearLayoutManager(context)
        (findCachedView(R.id.rvRecyclerView) as RecyclerView?)?.layoutManager = manager
        (findCachedView(R.id.rvRecyclerView) as RecyclerView?)?.addItemDecoration(
            ItemSpacingDecoration(
                context, R.dimen.dd_16dp, R.dimen.dd_16dp, R.dimen.dd_16dp
            )
        )

        val scrollDistance =
            context?.resources?.getDimension(R.dimen.dd_200dp) ?: 0f

        (findCachedView(R.id.rvRecyclerView) as RecyclerView?)?.addOnScrollListener(ScrollListener())

        //ListView 中的item被销毁的时候自动停止播放视频
        (findCachedView(R.id.rvRecyclerView) as RecyclerView?)?.addOnChildAttachStateChangeListener(ChildAttachListener())

        //视频列表adapter
        adapter = VideoListAdapter()
        (findCachedView(R.id.rvRecyclerView) as RecyclerView?)?.adapter = adapter

        // Row taps go to onItemClick; only child views registered by the adapter reach
        // onShareClick.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }

        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            onShareClick(adapter, view, position)
        }

        (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.onStateChangedListener = { isEmpty: Boolean ->
            (findCachedView(R.id.rvRecyclerView) as RecyclerView?)?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
        (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.setOnRetryClick { onRetryClick(it) }
    }

    /**
     * autoRefresh runs the refresh listener set in initView, so a retry reloads the first page
     * without cache.
     */
    private fun onRetryClick(view: View?) {
        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.autoRefresh()
    }

    private class ScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            var scrollY = recyclerView.computeVerticalScrollOffset()

        }
    }

    private class ChildAttachListener :
        RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
        }

        /**
         * Playback is released only when the detached row's player holds the URL that the current
         * global player is playing, and not while that player is full screen.
         */
        override fun onChildViewDetachedFromWindow(view: View) {
            val jzVideoPlayerStandard: Jzvd? =
                view.findViewById(R.id.mVideoPlayer)
            if (jzVideoPlayerStandard != null && Jzvd.CURRENT_JZVD != null && jzVideoPlayerStandard.jzDataSource?.containsTheUrl(
                    Jzvd.CURRENT_JZVD.jzDataSource.currentUrl
                ) == true
            ) {
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
            }
        }
    }


    /**
     * dataReceived is created fresh for each request, so onResult and showErrorToast of one
     * request share it, but other requests don't.
     */
    private inner class ListResultCallback(
        private val dataReceived: Ref.BooleanRef,
        private val page: Int
    ) :
        ResultCallback<VideoListResult>(VideoListResult::class.java) {

        override fun showErrorToast(errCode: Int?, errMessage: String?) {
            super.showErrorToast(errCode, errMessage)
            // A failed first page ends the refresh as failed and turns load-more off; a failed
            // later page leaves currentPage unchanged, so the next load-more asks for the same
            // page again.
            if (page == firstPage) {
                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(false)
                // If onResult already filled the list for this request, or the list still shows
                // rows, the error only ends the refresh and keeps the list.
                if (!dataReceived.element && adapter?.data.isNullOrEmpty()) {//首次网络失败&&缓存为空,需要展示错误页面
                    // Reached only when this request produced no result and the adapter holds no
                    // rows.
                    val text = context?.resources?.getString(R.string.network_error_content)
                    showEmptyState(true, text)
                }
            } else {
                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(true)
                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(false)
            }
        }

        override fun onResult(t: VideoListResult?) {
            t?.apply {
                // Marks the request as having delivered rows, which stops a later error from
                // covering the list with the error state.
                dataReceived.element = true
                onPageLoaded(page, data.data)
            }
        }

        /**
         * Only this path stamps lastLoadTime, which logVisible uses for its five-minute check.
         */
        override fun handleData(result: VideoListResult) {
            //记录上次更新的时间
            lastLoadTime = System.currentTimeMillis()
            onPageLoaded(page, result.data?.data)
            if (page == firstPage) {
                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(true)
            } else {
                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(true)

            }
        }
    }


    /**
     * 空白页显示/隐藏
     */
    fun showEmptyState(show: Boolean, text: String?) {
        // Callbacks can arrive after the fragment is detached; the isAdded check skips the view
        // update then, and any exception from the state view is only printed.
        try {
            if (isAdded) {
                if (show) {
                    (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.showContent(text)
                } else {
                    (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.hide()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 视频列表数据请求
     * @param page 当前页码
     * @param cacheMode 缓存类型
     */
    fun loadData(page: Int, cacheMode: CacheMode?) {
        // Starts false, which showErrorToast reads as nothing received yet.
        val dataReceived = Ref.BooleanRef()
        LiveApi.getVideoList(context, tagId, page, pageSize, cacheMode,
            ListResultCallback(dataReceived, page)
        )
    }

    /**
     * 加载更多数据
     */
    private fun onLoadMoreRequested(refreshLayout: RefreshLayout) { //请求比目前视频列表大一页的数据
        // Asks for one page past the last page loaded, e.g. page 4 after page 3.
        loadData(currentPage + 1, null)
    }

    /**
     * 下拉刷新
     */
    private fun onRefreshRequested(refreshLayout: RefreshLayout) {
        loadData(
            firstPage,
            CacheMode.NO_CACHE
        )
    }

    /**
     * 获取数据回调
     */
    fun onPageLoaded(page: Int, beans: MutableList<VideoItemBean>?) {
        // Set even when the page comes back empty, so the next load-more counts from this page.
        currentPage = page

        // A non-empty first page replaces all rows and later pages append; an empty result leaves
        // the rows as they were.
        if (!beans.isNullOrEmpty()) {
            if (page == firstPage) {
                adapter?.setNewInstance(beans)
            } else {
                adapter?.addData(beans)
            }
        }

        // An empty first page shows the no-content state, while an empty later page hides the
        // state and keeps the existing rows.
        if (page == firstPage && beans.isNullOrEmpty()) {
            //首次的时候返回数据为空.则显示错误页面
            showEmptyState(true, context?.resources?.getString(R.string.no_content))
        } else {
            showEmptyState(false, null)
        }

        //检测过返回的数据条数，如果不满pageSize条,则说明没有更多数据了.
        val hasMoreData = beans?.size ?: 0 >= pageSize
        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(hasMoreData)
    }

    /**
     * 列表点击事件
     */
    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        try {
            // Any failure in this method, such as a bad cast or a missing player view, is printed
            // and the tap does nothing.
            val bean: VideoItemBean = adapter.getItem(position) as VideoItemBean
            val linkType = bean.link_type
            if (linkType == null || linkType != 2) {//2是外部H5链接
                //视频详情播放
                StatService.onEvent(
                    context,
                    "VideoDetailPlay",
                    "\u8be6\u60c5\u9875\u64ad\u653e"
                )
                // The row's player supplies its current position, so the detail screen can
                // continue from that point; if the row has no player view, the non-null cast
                // throws and the outer catch swallows it.
                val playView: VideoListPlayer = adapter.getViewByPosition(
                    position,
                    R.id.mVideoPlayer
                ) as VideoListPlayer
                VideoDetailActivity.launch(view, bean.id.toLong(), playView.currentPositionWhenPlaying)
            } else {
                if (!TextUtils.isEmpty(bean.link_url)) {
                    val ctx: Context? = context
                    // A null result from decryptLiveUrl, or no context, skips opening the link.
                    val url: String? = TextLinkUtils.decryptLiveUrl(bean.link_url)
                    if (ctx != null && url != null) {
                        try {
                            val uri = Uri.parse(url)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            // The inner catch keeps a failed ACTION_VIEW start, such as no app to
                            // handle the URI, from reaching the outer handler.
                            ctx.startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun onShareClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The event is logged before the dialog is built, so it is counted even if building the
        // dialog fails.
        if (view.id == R.id.tvShare) {
            StatService.onEvent(
                attachedContext,
                "CollectionShare",
                "\u96c6\u9526\u5206\u4eab"
            )
            try {
                val videoItemBean: VideoItemBean = adapter.getItem(position) as VideoItemBean
                val content = videoItemBean.title
                //分享的url地址为下载链接
                val url = DomainManager.downloadUrl
                // The shared text and image come from the item, but the URL is the download link,
                // not the item's own link.
                val shareBean = ShareDialogFragment.ShareBean.create(
                    content, url,
                    videoItemBean.title, videoItemBean.suitableImage
                )

                val fragment = ShareDialogFragment()
                val args = Bundle()
                if ("Official" == "Baidu3" ||
                    "Official" == "Baidu4"
                ) {
                    args.putSerializable(
                        "share_bean_key",
                        ShareDialogFragment.ShareBean.createDefault()
                    )
                } else {
                    args.putSerializable("share_bean_key", shareBean)
                }
                // The dialog reads its content from the arguments under share_bean_key.
                fragment.arguments = args
                fragment.show(childFragmentManager, "share_fragment")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops findCachedView from returning views of the destroyed hierarchy after
        // the view is recreated.
        clearViewCache()
    }

    override fun logInvisible() {
        super.logInvisible()
        // Hiding the tab stops every player, not just the one in a visible row.
        Jzvd.releaseAllVideos()
    }

    override fun logVisible() {
        super.logVisible()

        //大于5分钟，刷新页面
        val refreshTime: Long =
            5 * 60 * 1000 // 	毫秒 ms

        // The refresh time is 300000 ms. A lastLoadTime of 0 means no successful load has been
        // recorded yet, so no refresh happens; otherwise the list scrolls to the top and reloads
        // after more than five minutes away.
        if (lastLoadTime != 0L && System.currentTimeMillis() - lastLoadTime > refreshTime) {
            (findCachedView(R.id.rvRecyclerView) as RecyclerView?)?.scrollToPosition(0)
            (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.autoRefresh()
        }
    }

    /**
     * Keyed by view id; cleared in clearViewCache when the view is destroyed.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        // Only found views are stored, because also runs only on a non-null result, so a missing
        // view is looked up again on the next call.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
