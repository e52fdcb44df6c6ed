/*
 * Shows a paged list of dynamic posts from LiveApi.getUserDiary in a RecyclerView with
 * pull-to-refresh and load-more. loadData makes the first request with a loading dialog. Refresh
 * resets pageNum to 1 and load-more increments it before calling requestDynamicList. Its callback
 * replaces the adapter data on page 1 and appends otherwise, switches load-more on or off, and
 * shows the empty or content state. Tapping a post's image opens a full-screen preview of its
 * images, and tapping its container opens the detail screen.
 */
package app.home.fragment

import android.content.pm.ActivityInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.AnchorDynamicAdapter
import base.BaseFragment
import app.live.util.LiveApi
import app.live.util.ImageEngine
import app.live.util.ResultCallback
import app.live.widget.SpaceItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.AnchorDynamicDetailActivity
import com.evrobex.mitebex.model.UnlockDynamicListBeanResult
import com.evrobex.mitebex.view.MultipleStatusView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import org.jetbrains.anko.internals.AnkoInternals

class AnchorDynamicFragment : BaseFragment(R.layout.fragment_anchor_archives_dynamic) {

    /**
     * Assigned in initView and read by requestDynamicList's callback; reading a lateinit property
     * before assignment throws.
     */
    lateinit var mAdapter: AnchorDynamicAdapter

    override fun loadData() {
        requestDynamicList(true)
    }

    override fun initView() {
        mAdapter = AnchorDynamicAdapter()
        view?.findViewById<RecyclerView>(R.id.recyclerView)
            ?.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
            .addItemDecoration(
                SpaceItemDecoration(
                    1,
                    UIUtil.dip2px(
                        attachedContext,
                        10.0
                    ),
                    attachedContext.resources.getColor(R.color.white)
                )
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = mAdapter
        // Only these two child views are registered, so the listener below sees only
        // ivAnchorDynamic or llContainer, and the else branch can treat every other id as the
        // container.
        mAdapter.addChildClickViewIds(R.id.ivAnchorDynamic)
        mAdapter.addChildClickViewIds(R.id.llContainer)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mAdapter.data[position]
            when (view.id) {
                R.id.ivAnchorDynamic -> {

                    // Each image path from imagesOrInfos becomes a LocalMedia; a null or empty
                    // list leaves this empty and no preview opens.
                    var list = ArrayList<LocalMedia>()
                    mAdapter.data[position].imagesOrInfos?.forEach {
                        val localMedia = LocalMedia()
                        localMedia.path = it
                        list.add(localMedia)
                    }
                    if (list.size > 0) {
                        val externalFilesDir = context?.getExternalFilesDir(null)
                        // Compressed copies go under an images folder in the app's external files
                        // directory.
                        val customPictureSavePath = "${externalFilesDir?.absolutePath}/images/"
                        // The preview opens at index 0, the post's first image.
                        PictureSelector.create(this@AnchorDynamicFragment)
                            .themeStyle(R.style.picture_default_style)
                            .setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            ).isNotPreviewDownload(true)
                            .compressSavePath(customPictureSavePath)//自定义保存路径
                            .imageEngine(ImageEngine.getInstance())
                            .openExternalPreview(0, list)

                    }
                }
                else -> {
                    // Passes the post id and its author's userId as extras under ANCHOR_RECORD_ID
                    // and ANCHOR_ID.
                    AnkoInternals.internalStartActivity(attachedContext, AnchorDynamicDetailActivity::class.java, arrayOf("ANCHOR_RECORD_ID" to item.id, "ANCHOR_ID" to item.userId))
                }
            }

        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener {
            // pageNum must change before the call because requestDynamicList reads it into params;
            // refresh and load-more run without the loading dialog.
            pageNum = 1
            requestDynamicList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener {
            pageNum++
            requestDynamicList()
        }
    }

    /**
     * withLoading guards both showLoading here and dismissLoading in onFinish, so the dialog is
     * shown and dismissed only in pairs.
     */
    fun requestDynamicList(withLoading: Boolean = false) {
        if (withLoading) {
            showLoading()
        }
        val params: MutableMap<String, Any> = mutableMapOf()
        // Example: after a refresh and two load-mores pageNum is 3, and that response's rows are
        // appended after pages 1 and 2.
        params["page"] = pageNum
        params["size"] = pageSize
        LiveApi.instance
            .getUserDiary(
                attachedContext,
                4,
                params,
                object :
                    ResultCallback<UnlockDynamicListBeanResult>(UnlockDynamicListBeanResult::class.java) {
                    override fun handleData(response: UnlockDynamicListBeanResult) {
                        val rows = response.data?.rows
                        // A non-null rows list, even an empty one, keeps load-more enabled; only a
                        // null rows list turns it off.
                        if (rows != null) {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(
                                true
                            )
                            // Page 1 replaces the list so a refresh drops earlier pages; an empty
                            // page 1 clears the adapter and leads to the empty state below.
                            if (pageNum == 1) {
                                mAdapter.setList(rows)
                            } else {
                                mAdapter.addData(rows)
                            }
                        } else {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.setEnableLoadMore(false)
                        }

                        // Checks the adapter's whole data rather than this page, so an empty later
                        // page still leaves content shown.
                        if (mAdapter.data.isEmpty()) {
                            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                                ?.showSpecialEmpty()
                        } else {
                            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                                ?.showContent()
                        }
                    }

                    // Ends both the refresh and the load-more indicators whichever one started the
                    // request; view is null-checked since the view may be gone when the callback
                    // runs.
                    override fun onFinish() {
                        if (withLoading) {
                            dismissLoading()
                        }
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishLoadMore(true)
                    }

                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
