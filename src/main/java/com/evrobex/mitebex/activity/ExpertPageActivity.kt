/*
 * Shows an expert's profile header and three tabs, home, diary and replies, for one expert id.
 * start builds the Intent, and loadData2 reads the id and an optional prefetched user bean from
 * it, then requests the homepage from the SCORE domain. The response fills the header through
 * bindUserInfo and builds the tabs through setupTabs, which hands every fragment the same id and
 * bean. The AppBarLayout offset shrinks and fades the header views and shifts the back and follow
 * buttons. A follow flag, shared by the click handler and setFollowing, is updated before each
 * request and reverted if the request reports an error.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.SlideBlueLineCommonNavigator
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ExpertHomepageBean
import com.evrobex.mitebex.model.ExpertHomepageResult
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.widgets.LevelView
import app.anchor.detail.BaseActivity
import app.anchor.detail.ExpertTabBadgeProvider
import app.score.adapter.FragmentListAdapter
import app.home.fragment.DiaryReplyFragment
import common.app.module.fragment.ExpertDiaryFragment
import app.home.fragment.ExpertHomepageFragment
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.ResultCallback
import app.live.util.UserSession
import app.kit.view.tab.ext.bindViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * 专家主页
 */
class ExpertPageActivity : BaseActivity() {
    /**
     * Cache for findCachedView, keyed by view id.
     */
    private val views: MutableMap<Int, View> = HashMap()

    private var expertId = 0L
    private var following = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_page)
    }

    /**
     * Looks an id up in the map and falls back to findViewById; only non-null results are stored,
     * so a missing view is searched again on each call. The cast is unchecked, so a wrong type
     * parameter fails where the result is used.
     */
    override fun <T : View?> findCachedView(id: Int): T? {
        var view = views[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T?
    }

    override fun initView() {
        // translationRatio turns offset pixels into back-button travel. Example: range 200 and
        // translation range 50 give 0.25.
        val collapseRange = resources.getDimension(R.dimen.expert_page_scale_range)
        val translationRatio = resources.getDimension(R.dimen.expert_page_scale_translation_range) /
                               collapseRange
        findCachedView<AppBarLayout>(R.id.appBar)!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val scaleFactor = 1f - -verticalOffset / collapseRange
            applyScale(findCachedView(R.id.sdvAvatar)!!, scaleFactor)
            applyScale(findCachedView(R.id.tvName)!!, scaleFactor)
            applyScale(findCachedView(R.id.lvLevelView)!!, scaleFactor)
            applyScale(findCachedView(R.id.tvRate)!!, scaleFactor)
            applyScale(findCachedView(R.id.tvRed)!!, scaleFactor)
            // The offset is negative, so with ratio 0.25 and offset -100 translationValue is -25
            // and the back button moves down by 25.
            val translationValue = translationRatio * verticalOffset
            findCachedView<View>(R.id.ivBack)!!.translationY = -translationValue
            val followLayoutParams = findCachedView<View>(R.id.tvFollow)!!.layoutParams as ConstraintLayout.LayoutParams
            // The follow button's start margin grows from the default by the offset dimension
            // times (1 - scale), so it reaches the full extra shift when scale reaches 0.
            followLayoutParams.marginStart = resources.getDimension(R
            .dimen.expert_page_follow_left_default).toInt() + (resources.getDimension(R.dimen.expert_page_follow_left_offset) * (1 - scaleFactor)).toInt()
            findCachedView<View>(R.id.tvFollow)!!.layoutParams = followLayoutParams
        })
        findCachedView<View>(R.id.ivBack)!!.setOnClickListener {
            finish()
        }
        findCachedView<View>(R.id.tvPrivateMessage)!!.setOnClickListener {
            ChatImManager.startChatByUid(this@ExpertPageActivity, expertId)
        }
        // The label is switched before the request; showErrorToast puts the old state back. A
        // currently followed expert goes through addAttention and an unfollowed one through
        // putAttention, and handleData does nothing further.
        findCachedView<View>(R.id.tvFollow)!!.setOnClickListener {
            if (following) {
                setFollowing(false)
                LiveApi.addAttention(this, expertId, object : ResultCallback<BaseResult>(
                    BaseResult::class.java) {
                    override fun handleData(response: BaseResult) {

                    }

                    override fun showErrorToast(errorCode: Int?, msg: String?) {
                        super.showErrorToast(errorCode, msg)
                        setFollowing(true)
                    }
                })
            } else {
                setFollowing(true)
                LiveApi.putAttention(this, expertId, object : ResultCallback<BaseResult>(
                    BaseResult::class.java) {
                    override fun handleData(response: BaseResult) {

                    }

                    override fun showErrorToast(errorCode: Int?, msg: String?) {
                        super.showErrorToast(errorCode, msg)
                        setFollowing(false)
                    }
                })
            }
        }
    }

    override fun loadData2() {
        // The id defaults to 0 when the extra is missing and is sent as-is in the request. A user
        // bean passed through start is bound at once, so the header shows before the network
        // reply.
        expertId = intent.getLongExtra("expert_id", 0L)
        val userInfo = intent.getSerializableExtra("expert_user_info") as? ExpertUserInfoBean
        userInfo?.let {
            val homepageBean = ExpertHomepageBean(it, null)
            bindUserInfo(homepageBean)
        }
        val callback = object : ResultCallback<ExpertHomepageResult>(
            ExpertHomepageResult::class.java) {
            override fun handleData(response: ExpertHomepageResult) {
                // Tabs are built only inside handleData. A reply without data still builds them
                // from an empty bean, but the header then keeps whatever was bound earlier.
                response.data?.let {
                    bindUserInfo(it)
                    setupTabs(it)
                } ?: run {
                    setupTabs(ExpertHomepageBean(null, null))
                }
            }
        }
        val serverType = LiveApi.ApiDomain.SCORE
        val params: HashMap<String, Any> = LinkedHashMap()
        params["uid"] = expertId
        // logged-in users go through the authenticated request
        if (UserSession.instance.hasUserInfo()) {
            LiveApi.postRequest(this, "api/v2.1.0/okamiFact/expertHomepage", params, null, callback, serverType)
        } else {
            LiveApi.requestCached(this, "api/v2.1.0/okamiFact/expertHomepage", params, null, callback, serverType)
        }
    }

    /**
     * Titles and fragments are matched by position, so both lists must keep the order home, diary,
     * reply. Each call makes a new navigator and adapter, so a later reply rebuilds all the pages.
     */
    private fun setupTabs(homepageBean: ExpertHomepageBean) {
        val titles = mutableListOf(resources.getString(R.string.expert_home_page), resources.getString(R.string.expert_diary), resources.getString( R.string.expert_reply))
        // ExpertTabBadgeProvider gets the same bean the fragments get.
        val navigator = SlideBlueLineCommonNavigator(this, findCachedView(R.id.viewPager) as? ViewPager2, titles, true, itemBinder = ExpertTabBadgeProvider(homepageBean, this))
        findCachedView<MagicIndicator>(R.id.miTabs)!!.navigator = navigator
        findCachedView<MagicIndicator>(R.id.miTabs)!!.bindViewPager2(findCachedView<ViewPager2>(R.id.viewPager)!!)
        val fragments = mutableListOf<Fragment>()
        fragments.add(ExpertHomepageFragment().apply {
            arguments = Bundle().apply {
                putLong("expert_id", expertId)
                putSerializable("param_key", homepageBean)
            }
        })
        fragments.add(ExpertDiaryFragment().apply {
            arguments = Bundle().apply {
                putLong("expert_id", expertId)
                putSerializable("param_key", homepageBean)
            }
        })
        fragments.add(DiaryReplyFragment().apply {
            arguments = Bundle().apply {
                putLong("expert_id", expertId)
                putSerializable("param_key", homepageBean)
            }
        })
        findCachedView<ViewPager2>(R.id.viewPager)!!.adapter = FragmentListAdapter(this, fragments)
        // A limit equal to the page count keeps all three fragments alive after the first load.
        findCachedView<ViewPager2>(R.id.viewPager)!!.offscreenPageLimit = fragments.size
        findCachedView<ViewPager2>(R.id.viewPager)!!.requestDisallowInterceptTouchEvent(false)
    }

    /**
     * Does nothing if the bean has no user info. Win rate and win count are hidden when null
     * rather than shown empty.
     */
    private fun bindUserInfo(data: ExpertHomepageBean) {
        data.userInfo?.let { userInfo ->
            (findCachedView(R.id.sdvAvatar) as? SimpleDraweeView)?.setImageURI(userInfo.avatar)
            (findCachedView(R.id.tvName) as? TextView)?.text = userInfo.nickname
            if (userInfo.weekWinrate == null) {
                (findCachedView(R.id.tvRate) as? TextView)?.visibility = View.GONE
            } else {
                (findCachedView(R.id.tvRate) as? TextView)?.visibility = View.VISIBLE
                (findCachedView(R.id.tvRate) as? TextView)?.text = "${String.format(getString(R.string.recent_win), userInfo.weekWinrate)}%"
            }
            if (userInfo.nowWin == null) {
                (findCachedView(R.id.tvRed) as? TextView)?.visibility = View.GONE
            } else {
                (findCachedView(R.id.tvRed) as? TextView)?.visibility = View.VISIBLE
                (findCachedView(R.id.tvRed) as? TextView)?.text = "${userInfo.nowWin}${getString(R.string.expert_win_time)}"
            }
            (findCachedView(R.id.lvLevelView) as? RelativeLayout)?.visibility = View.VISIBLE
            (findCachedView(R.id.lvLevelView) as? LevelView)?.setLevel(userInfo.level)
            // A null followed value counts as not followed; only a value of 1 shows the followed
            // label.
            setFollowing(userInfo.followed?.toInt() == 1)
        }
    }

    /**
     * Keeps the following field and the button text together; the click handler reads the field to
     * choose the next request.
     */
    private fun setFollowing(isFollow: Boolean) {
        if (isFollow) {
            following = true
            (findCachedView(R.id.tvFollow) as? TextView)?.text = getString(R.string.message_card_put_attention)
        } else {
            following = false
            (findCachedView(R.id.tvFollow) as? TextView)?.text = getString(R.string.message_card_add_attention)
        }
    }

    companion object {

        /**
         * 跳转专家主页
         */
        fun start(context: Context, expertId: Long, expertUserInfoBean: ExpertUserInfoBean?) {
            // The user bean is optional; without it the header stays empty until the homepage
            // reply arrives.
            val intent = Intent(context, ExpertPageActivity::class.java)
            intent.putExtra("expert_id", expertId)
            if (expertUserInfoBean != null) {
                intent.putExtra("expert_user_info", expertUserInfoBean)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Alpha moves with scale, so the header views fade out as they shrink.
     */
    private fun applyScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
        view.alpha = scale
    }
}
