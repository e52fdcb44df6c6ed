/*
 * Shows one player's match profile in a dialog: avatar, name, shirt number with position, rating,
 * two lists of labelled statistics and an optional goal badge. The PlayerMsg travels through the
 * fragment arguments as a Serializable set by newInstance and is read once in onViewCreated. Every
 * view lookup goes through findViewCached, whose map is emptied in onDestroyView so that a
 * recreated view hierarchy is never served views from the old one.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.LabelAdapter
import app.live.util.ItemSpacingDecoration
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerEventContainer
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerMsg
import com.evrobex.mitebex.view.CustomTextView

/**
 * 球员详情对话框
 * 1、显示球员头像、名称、号码、评分及各项比赛数据
 * 2、如果进球，则显示进球类型图标和数量
 */
class PlayerDetailFragment : BaseDialogFragment() {

    /**
     * Maps a view id to the view found under it, is filled lazily by findViewCached, and holds
     * views that belong only to the current view.
     */
    val viewCache = mutableMapOf<Int, View>()

    companion object {
        private const val ARG_PLAYER_MSG = "player_msg_param"

        @JvmStatic
        fun newInstance(bean: PlayerMsg): PlayerDetailFragment {
            val fragment = PlayerDetailFragment()
            val args = Bundle()
            args.putSerializable(ARG_PLAYER_MSG, bean)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return 2131493208
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findViewCached(R.id.ivCloseBtn) as ImageView?)?.apply {
            setOnClickListener { onCloseClicked(it) }
        }
        (findViewCached(R.id.rvPlayer1) as RecyclerView?)?.layoutManager = LinearLayoutManager(context)
        (findViewCached(R.id.rvPlayer1) as RecyclerView?)?.addItemDecoration(
            ItemSpacingDecoration(
                context,
                leftRes = 2131165646, rightRes = 2131165646
            )
        )
        (findViewCached(R.id.rvPlayer2) as RecyclerView?)?.layoutManager = LinearLayoutManager(context)
        (findViewCached(R.id.rvPlayer2) as RecyclerView?)?.addItemDecoration(
            ItemSpacingDecoration(
                context,
                leftRes = 2131165646, rightRes = 2131165646
            )
        )

        // 球员信息
        val content = arguments?.getSerializable(ARG_PLAYER_MSG) as? PlayerMsg ?: return

        // 球员头像
        (findViewCached(R.id.sdvPlayerAvatar) as SimpleDraweeView?)?.setImageURI(content.player_info?.player_logo)

        // 球员名称
        (findViewCached(R.id.tvPlayerName) as TextView?)?.setText(content.player_name)

        // 球衣号码
        val position = content.player_info?.position ?: ""
        (findViewCached(R.id.tvPlayerNum) as TextView?)?.text = "${content.number}.${position}"

        // 评分
        val player = content.player_detail ?: return
        (findViewCached(R.id.tvPlayerScore) as CustomTextView?)?.setText(player.rating)

        // Labels come from string resources and are null if the fragment has no context. Playing
        // time gets a min suffix, e.g. 90 becomes 90min.
        val rv1List = mutableListOf<LabelAdapter.Item>()
        rv1List.add(LabelAdapter.Item(context?.getString(2131821376), "${player.playing_time}min"))// 上场时长
        rv1List.add(LabelAdapter.Item(context?.getString(2131821381), player.shots))// 射门次数
        rv1List.add(LabelAdapter.Item(context?.getString(2131821383), player.shots_target))// 射正
        rv1List.add(LabelAdapter.Item(context?.getString(2131821372), player.key_pass))// 关键传球
        rv1List.add(LabelAdapter.Item(context?.getString(2131821368), player.dribbles_won))// 过人成功
        // Total passes come before accurate ones, e.g. 40 total and 35 accurate show as 40/35.
        rv1List.add(LabelAdapter.Item(context?.getString(2131821389), "${player.total_pass}/${player.accurate_pass}"))// 传球/成功传球
        val adapter1 = LabelAdapter(rv1List)
        (findViewCached(R.id.rvPlayer1) as RecyclerView?)?.adapter = adapter1


        val rv2List = mutableListOf<LabelAdapter.Item>()
        rv2List.add(LabelAdapter.Item(context?.getString(2131821385), player.tackles))// 抢断
        rv2List.add(LabelAdapter.Item(context?.getString(2131821371), player.interception))// 拦截
        rv2List.add(LabelAdapter.Item(context?.getString(2131821365), player.clearances))// 解围
        rv2List.add(LabelAdapter.Item(context?.getString(2131821382), player.shots_blocked))// 封堵
        rv2List.add(LabelAdapter.Item(context?.getString(2131821374), player.offsides_provoked))// 制造越位
        rv2List.add(LabelAdapter.Item(context?.getString(2131821361), player.aerial_won))// 空中对抗
        rv2List.add(LabelAdapter.Item(context?.getString(2131821390), player.touches))// 触球
        val adapter2 = LabelAdapter(rv2List)
        (findViewCached(R.id.rvPlayer2) as RecyclerView?)?.adapter = adapter2

        // 进球数
        val event = PlayerEventContainer(content.event, false)
        // A single goal shows only the type icon, and the count text appears from two goals on,
        // e.g. 3 goals shows the icon plus x3.
        if (event.goalNum > 0) {
            (findViewCached(R.id.ivPlayerGoal) as ImageView?)?.visibility = View.VISIBLE
            val resId = event.resByGoalType
            (findViewCached(R.id.ivPlayerGoal) as ImageView).setImageResource(resId)
        }

        if (event.goalNum > 1) {
            (findViewCached(R.id.tvPlayerGoalNum) as TextView?)?.visibility = View.VISIBLE
            (findViewCached(R.id.tvPlayerGoalNum) as TextView).text = "x${event.goalNum}"
        }
    }


    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * Checks viewCache first and falls back to findViewById on the fragment's view. Only non-null
     * results are stored, so an id that was not found is searched again on the next call, and the
     * method returns null while the fragment has no view.
     */
    fun findViewCached(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }
}
