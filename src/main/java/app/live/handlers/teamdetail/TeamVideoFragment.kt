/*
 * Lists a team's videos. newInstance stores the team id and detail type in the arguments, initView
 * sets up a RecyclerView with a VideoListAdapter2, spacing and click listeners, and loadData
 * requests one page of videos and switches the status view between empty and content. Refresh and
 * load-more are both disabled, so only the page given by pageNum and pageSize is shown. Tapping a
 * row either opens the video detail screen with the player's current position or opens an external
 * link, and the share button opens a share dialog.
 */
package app.live.handlers.teamdetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.VideoListAdapter2
import app.live.widget.SpaceItemDecoration
import app.live.util.LiveApi
import app.live.util.ResultCallback
import common.util.DensityUtils
import base.BaseFragment
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.VideoDetailActivity
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.model.VideoItemBean
import com.evrobex.mitebex.model.VideoListResult
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.widgets.player.VideoListPlayer
import com.youth.banner.util.BannerUtils

class TeamVideoFragment : BaseFragment(R.layout.fragment_team_video_layout) {
    override fun initView() {
        // With both gestures off, the list changes only through loadData.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(false)
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
        // arguments is null.
        detailType = arguments?.getInt("TEAM_DETAIL_TYPE") ?: 1

        videoAdapter = VideoListAdapter2()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.setAdapter(videoAdapter);
        // The divider draws a 6dp gap between rows in the line_bg color.
        val line = attachedContext.getResources().getColor(R.color.line_bg)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
            .setLayoutManager(LinearLayoutManager(attachedContext));

        val divider = SpaceItemDecoration(
            RecyclerView.VERTICAL,
            DensityUtils.dp2px(attachedContext, 6.0),
            line
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(divider);

        // This cast holds only while the RecyclerView's parent in the layout is a
        // SmartRefreshLayout; the 5dp side margins are set on that params object.
        val layoutParams = requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutParams as SmartRefreshLayout.LayoutParams
        layoutParams.leftMargin = BannerUtils.dp2px(5F).toInt()
        layoutParams.rightMargin = BannerUtils.dp2px(5F).toInt()

        videoAdapter!!.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        videoAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
    }
    var detailType = 1
    private var videoAdapter: VideoListAdapter2? = null

    override fun loadData() {
        // Reading the type here as well keeps the request independent of whether initView has run.
        detailType = arguments?.getInt("TEAM_DETAIL_TYPE") ?: 1
        val param = LinkedHashMap<String, Any>()
        param["matchType"] = detailType
        param["teamId"] = arguments?.getString("TEAM_DETAIL_ID") ?: ""
        param["page"] = pageNum
        param["limit"] = pageSize
        LiveApi.instance.getSportsTeamInfo(
            attachedContext,
            5, param,
            object : ResultCallback<VideoListResult>(VideoListResult::class.java) {
                override fun onSuccess(result: VideoListResult) {
                    videoAdapter?.setList(result.data.data)
                    // Emptiness is checked on the adapter after setList, so an empty page shows
                    // the empty state.
                    if (videoAdapter!!.data.isEmpty()) {
                        this@TeamVideoFragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                    } else {
                        this@TeamVideoFragment.view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                    }
                }
            })
    }


    // 详情页播放
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        try {
            val item = adapter.data[position] as VideoItemBean
            val linkType = item.link_type
            // Only a link_type equal to 2 takes the external-link path, and null or any other
            // value opens the detail page; for null, the expression is null != true, which is
            // true.
            if (linkType?.equals(2) != true) {
                StatService.onEvent(context, "VideoDetailPlay", "详情页播放");

                // If the row's player view is not found or has another type, the cast throws and
                // the outer catch swallows it, so nothing opens.
                val player =
                    adapter.getViewByPosition(position, R.id.video_player) as VideoListPlayer
                VideoDetailActivity.launch(view, item.id, player.getCurrentPositionWhenPlaying())
            } else {
                // 外链类型：用 ACTION_VIEW 打开链接
                if (!TextUtils.isEmpty(item.link_url)) {
                    val ctx = context
                    val url = item.link_url
                    if (ctx != null && url != null) {
                        try {
                            // Starting the ACTION_VIEW intent throws when no app handles the URL,
                            // and the inner catch keeps that from leaving onItemClick.
                            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(teamID: String, type: Int): TeamVideoFragment {
            val fragment = TeamVideoFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putString(
                "TEAM_DETAIL_ID",
                teamID
            )
            fragment.arguments?.putInt(
                "TEAM_DETAIL_TYPE",
                type
            )
            return fragment
        }
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only the share button is handled, and other child clicks are ignored.
        if (view.id == R.id.shareImg) {
            //视频-分享
            StatService.onEvent(attachedContext, "CollectionShare", "集锦分享");
            try {
                val item = adapter.data[position] as VideoItemBean
                ShareDialogFragment().apply {
                    arguments = Bundle().apply {
                        // The share bean is built from the item's title, passed twice, the
                        // download URL from DomainManager and the item's suitable image.
                        val bean = ShareDialogFragment.ShareBean.create(
                            item.title,
                            DomainManager.instance.downloadUrl,
                            item.title,
                            item.suitableImage
                        )
                        // 渠道为 Baidu3、Baidu4 时分享默认内容
                        if ("Official" == "Baidu3" || "Official" == "Baidu4") {
                            putSerializable(
                                "share_bean_key",
                                ShareDialogFragment.ShareBean.createDefault()
                            )
                        } else {
                            putSerializable("share_bean_key", bean)
                        }
                    }
                }.show(childFragmentManager, "share_fragment")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
