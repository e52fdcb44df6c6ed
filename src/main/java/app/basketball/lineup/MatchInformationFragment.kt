/*
 * Shows a match's information tab: a horizontal row of recommended experts plus good, bad and
 * neutral team notes, with a home/away toggle and a publish button. newInstance packs every input
 * into the arguments Bundle, which loadData, initView and publishData read back. initView builds
 * the four adapters, loads the home-side lists and wires the clicks. Each path that changes list
 * contents ends in refreshAdvantageViews, which sets section visibility and counts. Publishing
 * runs at once for a user with stored info; otherwise it waits for a LoginEvent carrying
 * loginRequestCode.
 */
package app.basketball.lineup

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.ExpertPageActivity
import com.evrobex.mitebex.activity.PublishDataActivity
import com.evrobex.mitebex.model.InformationBean
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.RecommendBean
import base.BaseFragment
import app.live.util.KeyAccessChecker
import app.live.util.OnePassLoginHelper
import app.live.util.UserSession
import app.live.widget.SpaceItemDecoration
import common.util.DensityUtils
import kotlinx.android.synthetic.main.larger_live_detail_fragment_information.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MatchInformationFragment : BaseFragment(R.layout.larger_live_detail_fragment_information) {
    var information: InformationBean? = null
    lateinit var anchorAdapter: AnchorAdapter
    lateinit var goodAdapter: TeamAdvantageAdapter
    lateinit var badAdapter: TeamAdvantageAdapter
    lateinit var neutralAdapter: TeamAdvantageAdapter
    /**
     * Passed to the login helper and compared again in onMessageEvent, so only login events
     * carrying 20004 trigger publishing.
     */
    val loginRequestCode = 20004

    override fun loadData() {
        // Missing arguments or key give "", so the publish button is shown only when the state is
        // exactly "0".
        val gameState = arguments?.getString("COMPETITION_GAME_STATE") ?: ""
        tvPublishData.setVisibility(if (gameState == "0") View.VISIBLE else View.GONE)
    }

    override fun initView() {
        information = arguments?.getParcelable("INFORMATION_INFORMATION_BEAN")

        // Matches the home-side lists loaded below, so the selected tab and the shown notes agree
        // on first display.
        tvHome!!.isSelected = true //默认选择主队tab

        anchorAdapter = AnchorAdapter()
        goodAdapter = TeamAdvantageAdapter(TeamAdvantageAdapter.TYPE_GOOD)
        badAdapter = TeamAdvantageAdapter(TeamAdvantageAdapter.TYPE_BAD)
        neutralAdapter = TeamAdvantageAdapter(TeamAdvantageAdapter.TYPE_NEUTRAL)

        //数据填充
        anchorAdapter.setList(information?.recommend)
        goodAdapter.setList(information?.qingbao?.homeAdvantage)
        badAdapter.setList(information?.qingbao?.homeDisadvantage)
        // The neutral list is set only here; the tab clicks never replace it, so it is the same
        // for home and away.
        neutralAdapter.setList(information?.qingbao?.neutral)

        //无数据隐藏对应框
        refreshAdvantageViews()

        //主客队名赋值
        tvHome!!.text = arguments?.getString("HOME_NAME_TEXT")
        tvAway!!.text = arguments?.getString("AWAY_NAME_TEXT")

        rvAnchor!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val color: Int = attachedContext.getResources().getColor(R.color.colorF1F1F1)
        val spaceItemDecoration = SpaceItemDecoration(0, DensityUtils.dp2px(attachedContext, 6.0), color)
        rvAnchor!!.addItemDecoration(spaceItemDecoration)
        rvGood!!.layoutManager = LinearLayoutManager(attachedContext)
        rvBad!!.layoutManager = LinearLayoutManager(attachedContext)
        rvNeutral!!.layoutManager = LinearLayoutManager(attachedContext)

        //绑定数据源
        rvAnchor!!.adapter = anchorAdapter
        rvGood!!.adapter = goodAdapter
        rvBad!!.adapter = badAdapter
        rvNeutral!!.adapter = neutralAdapter

        // The click reads from anchorAdapter.data by position rather than from the adapter
        // parameter.
        anchorAdapter.setOnItemClickListener { adapter, view, position -> onAnchorItemClick(adapter, view, position) }
        tvPublishData!!.setOnClickListener { v -> onPublishClick(v) }
        tvHome!!.setOnClickListener { v -> onHomeTabClick(v) }
        tvAway!!.setOnClickListener { v -> onAwayTabClick(v) }
    }

    fun onAnchorItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val recommendBean = anchorAdapter.data[position]
        if (getContext() != null) {
            // Items without a uid do nothing on tap; otherwise the uid is converted to Long for
            // the expert page.
            if (recommendBean.uid != null) {
                ExpertPageActivity.start(requireContext(), recommendBean.uid!!.toLong(), null)
            }
        }
    }

    fun onPublishClick(v: View?) {
        if (UserSession.instance.hasUserInfo()) {
            publishData()
            return
        }

        // Users without stored info get the login flow instead; publishing resumes in
        // onMessageEvent once a LoginEvent with this request code arrives.
        OnePassLoginHelper.prefetchInBackground(requireContext(), false, loginRequestCode)
    }

    fun onHomeTabClick(v: View?) {
        // Both tabs swap only the good and bad lists and then refresh, so section visibility and
        // counts follow the side shown.
        tvHome!!.isSelected = true
        tvAway!!.isSelected = false
        goodAdapter.setList(information?.qingbao?.homeAdvantage)
        badAdapter.setList(information?.qingbao?.homeDisadvantage)
        refreshAdvantageViews()
    }

    fun onAwayTabClick(v: View?) {
        tvHome!!.isSelected = false
        tvAway!!.isSelected = true
        goodAdapter.setList(information?.qingbao?.awayAdvantage)
        badAdapter.setList(information?.qingbao?.awayDisadvantage)
        refreshAdvantageViews()
    }

    /**
     * Recomputes every section from the current adapter contents; safe to call repeatedly, since
     * every view is set to a definite state each time.
     */
    fun refreshAdvantageViews() {
        //首次使用时读取并缓存 is_prt_key 开关
        if (KeyAccessChecker.prtKeyFlag == null) {
            // The is_prt_key value is read once and kept in the shared
            // KeyAccessChecker.prtKeyFlag, so later calls here and elsewhere reuse it; a missing
            // key reads as false.
            KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                    .decodeBool("is_prt_key", false)
        }
        //无数据隐藏对应框
        if (!KeyAccessChecker.prtKeyFlag!! && !anchorAdapter.data.isEmpty()) {
            rl_anchor.visibility = View.VISIBLE
            rvAnchor.visibility = View.VISIBLE
        } else {
            rl_anchor.visibility = View.GONE
            rvAnchor.visibility = View.GONE
        }
        // The empty view appears only when all three lists are empty; one non-empty list is enough
        // to show content.
        if (goodAdapter.data.isEmpty() && badAdapter.data.isEmpty() && neutralAdapter.data.isEmpty()) {
            multipleStatusView?.showEmpty()
            multipleStatusView?.emptyView?.findViewById<TextView>(R.id.tvTip)
                    ?.setText("\u6682\u65e0\u76f8\u5173\u961f\u4f0d\u60c5\u62a5")
        } else {
            multipleStatusView?.showContent()
        }

        if (goodAdapter.data.isEmpty()) {
            rl_advantageous.visibility = View.GONE
        } else {
            rl_advantageous.visibility = View.VISIBLE
        }
        if (badAdapter.data.isEmpty()) {
            rl_disadvantage.visibility = View.GONE
        } else {
            rl_disadvantage.visibility = View.VISIBLE
        }
        if (neutralAdapter.data.isEmpty()) {
            rl_neutral.visibility = View.GONE
        } else {
            rl_neutral.visibility = View.VISIBLE
        }
        // Counts are shown in parentheses, e.g. three good notes display as "(3)"; empty sections
        // are already hidden above.
        tvGoodNum!!.text = StringBuilder().append('(').append(goodAdapter.data.size).append(')').toString()
        tvBadNum!!.text = StringBuilder().append('(').append(badAdapter.data.size).append(')').toString()
        tvNeutralNum!!.text = StringBuilder().append('(').append(neutralAdapter.data.size).append(')').toString()
    }

    override fun needEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because publishData touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent?) {
        // Null events and events with another or null request code are ignored.
        if (event != null) {
            val requestCode = event.requestCode
            // 登录
            if (requestCode != null && requestCode == loginRequestCode) {
                publishData()
            }
        }
    }

    fun publishData() {
        // The fallbacks apply only when arguments is null; a Bundle missing the key gives getInt's
        // 0 and getLong's 0.
        val gameType = arguments?.getInt("COMMON_GAME_TYPE") ?: 1
        val gameId = arguments?.getLong("COMMON_GAME_ID") ?: 0L
        // The button is disabled and loading shown until the callback runs, so repeat taps cannot
        // start a second publish meanwhile.
        tvPublishData?.setEnabled(false)
        showLoading()
        PublishDataActivity.checkLoginAndRun(attachedContext, gameType, gameId) {
            tvPublishData?.setEnabled(true)
            dismissLoading()
        }
    }

    class AnchorAdapter : BaseQuickAdapter<RecommendBean, BaseViewHolder>(R.layout.larger_live_detail_item_anchor, null) {
        override fun convert(holder: BaseViewHolder, item: RecommendBean) {
            holder.getView<SimpleDraweeView>(R.id.ivAvatar).setImageURI(item.avatar)
            holder.setText(R.id.tvName, item.nickname)
            holder.setText(R.id.tvHit, item.label)
            holder.setText(R.id.tvTitle, item.title)
            // Appends a percent sign to the weekly win rate, e.g. 65 shows as "65%".
            holder.setText(R.id.tvPercent, item.weekWinrate.toString() + "%")
        }
    }

    class TeamAdvantageAdapter(private val type: Int) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.larger_include_advantage_item, null) {
        override fun convert(holder: BaseViewHolder, item: String) {
            // The type given at construction picks the icon for every row; values other than the
            // three constants set no icon.
            when (type) {
                TYPE_GOOD -> holder.setImageResource(R.id.ivPic, R.drawable.logo_show_icon_qiaoti)
                TYPE_BAD -> holder.setImageResource(R.id.ivPic, R.drawable.logo_show_icon_jiaoti)
                TYPE_NEUTRAL -> holder.setImageResource(R.id.ivPic, R.drawable.logo_show_icon_zhongli)
            }
            holder.setText(R.id.tvTip, item)
        }

        companion object {
            const val TYPE_GOOD = 1
            const val TYPE_BAD = 2
            const val TYPE_NEUTRAL = 3
        }
    }

    companion object {
        /**
         * @param state 比赛状态
         */
        fun newInstance(gameType: Int, gameId: Long, state: String?, homeName: String?, awayName: String?, bean: InformationBean?): MatchInformationFragment {
            val fragment = MatchInformationFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putInt("COMMON_GAME_TYPE", gameType)
            fragment.arguments?.putLong("COMMON_GAME_ID", gameId)
            fragment.arguments?.putString("COMPETITION_GAME_STATE", state)
            fragment.arguments?.putString("HOME_NAME_TEXT", homeName)
            fragment.arguments?.putString("AWAY_NAME_TEXT", awayName)
            fragment.arguments?.putParcelable("INFORMATION_INFORMATION_BEAN", bean)
            return fragment
        }
    }
}
