/*
 * Shows a ranked list of anchors in two modes, the okami ranking and the popular follow ranking,
 * switched by two title tabs and stored in isOkamiMode. initView scales the three top slots, sets
 * up the list and its click handlers, and then calls updateTabs, which restyles the screen for the
 * current mode and posts the request for that mode's ranking. bindAnchorList is the static entry
 * that places a loaded list: the first three entries go into the TopAnchorViewContainer slots and
 * the rest go into the RecyclerView adapter. Follow taps from either place go through
 * toggleFollow, which needs a user session and otherwise starts the one-pass login.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.AnchorFollowRevertCallback
import app.anchor.detail.BaseActivity
import app.anchor.detail.PopularAnchorRankCallback
import app.anchor.detail.PopularAnchorsCallback
import app.anchor.detail.UnfollowAnchorListener
import app.live.adapter.AnchorInfoAdapter
import app.ui.DividerDecoration
import app.live.util.LiveApi
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.airbnb.lottie.LottieAnimationView
import com.lzy.okgo.cache.CacheMode
import com.tencent.qcloud.tuicore.util.ScreenUtil
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AnchorInfoBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.OkamiAnchorResult
import com.evrobex.mitebex.model.PopularAnchorRankResult
import com.evrobex.mitebex.model.ProphesyRuleResult
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.widgets.TopAnchorView

/**
 * The state below is shared between the instance methods and the companion helpers, which reach it
 * through an explicit activity argument.
 */
open class PopularAnchorsActivity : BaseActivity() {
    /**
     * Holds the three top slots in rank order. bindAnchorList indexes entries 0 to 2 directly, so
     * this list must keep exactly three entries in this order. It stays null until initView runs,
     * and while it is null bindAnchorList skips the top slots.
     */
    var containers: List<TopAnchorViewContainer>? = null
        set(value) {
            field = value
        }
    /**
     * Backs rvAnchorList, which shows rank 4 and below. initView creates it empty, and it only
     * gets data through bindAnchorList.
     */
    var anchorAdapter: AnchorInfoAdapter? = null
        set(value) {
            field = value
        }
    /**
     * Created in initView. When there is no user session, toggleFollow uses it to start login, and
     * it does nothing at all if this is still null.
     */
    var loginHelper: OnePassLoginHelper? = null
        set(value) {
            field = value
        }
    /**
     * Chooses which ranking is styled and requested. It is set from the intent and afterwards
     * changed only by the two tab clicks. updateTabs and the request it posts both read it.
     */
    var isOkamiMode: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView looks views up in this layout, so the content view has to be set before
        // initView runs.
        setContentView(R.layout.activity_popular_anchors)
    }

    override fun initView() {
        // When the extras are missing, the screen starts in popular mode with both tabs visible.
        this.isOkamiMode = intent.getBooleanExtra("is_okami_key", false)
        val isOkamiVisible = intent.getBooleanExtra("is_okami_visible_key", true)
        val isPopularVisible = intent.getBooleanExtra("is_popular_visible_key", true)
        // Hiding a tab only changes its visibility. Later, updateTabs marks a tab as selected only
        // while both tabs are visible.
        if (!isOkamiVisible) {
            if (findViewById<TextView>(R.id.tvOkamiTitle) != null) {
                findViewById<TextView>(R.id.tvOkamiTitle)?.setVisibility(View.GONE)
            }
        }
        if (!isPopularVisible) {
            if (findViewById<TextView>(R.id.tvPopularTitle) != null) {
                findViewById<TextView>(R.id.tvPopularTitle)?.setVisibility(View.GONE)
            }
        }
        if (findViewById<ImageView>(R.id.ivBack) != null) {
            findViewById<ImageView>(R.id.ivBack)
                ?.setOnClickListener(View.OnClickListener { finish() })
        }
        // Top three positions are laid out against a 375-wide design and scaled to the screen
        val dwt = ScreenUtil.getScreenWidth(this@PopularAnchorsActivity) / 375f
        // Example: on a 1080 px wide screen dwt is 2.88, so the margin of 133 for slot 1 becomes
        // 383 px, because toInt drops the .04.
        val marginLp =
            if (findViewById<TopAnchorView>(R.id.tavAnchor1) != null) findViewById<TopAnchorView>(
                R.id.tavAnchor1
            )?.getLayoutParams() as ConstraintLayout.LayoutParams else null
        // If tavAnchor1 is absent, the params are null and this throws, which ends initView before
        // the list and the handlers are set up. Slots 2 and 3 follow the same rule.
        if (marginLp == null) {
            throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
        }
        marginLp.setMargins(0, (133 * dwt).toInt(), 0, 0)
        val marginLp2 =
            if (findViewById<TopAnchorView>(R.id.tavAnchor2) != null) findViewById<TopAnchorView>(
                R.id.tavAnchor2
            )?.getLayoutParams() as ConstraintLayout.LayoutParams else null
        if (marginLp2 == null) {
            throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
        }
        // With the same dwt of 2.88, slot 2 gets a left margin of 158 px and a top margin of 472
        // px. Slot 3 gets a top margin of 472 px and a right margin of 155 px.
        marginLp2.setMargins((55 * dwt).toInt(), (164 * dwt).toInt(), 0, 0)
        val marginLp3 =
            if (findViewById<TopAnchorView>(R.id.tavAnchor3) != null) findViewById<TopAnchorView>(
                R.id.tavAnchor3
            )?.getLayoutParams() as ConstraintLayout.LayoutParams else null
        if (marginLp3 == null) {
            throw NullPointerException("null cannot be cast to non-null type androidx.constraintlayout.widget.ConstraintLayout.LayoutParams")
        }
        marginLp3.setMargins(0, (164 * dwt).toInt(), (54 * dwt).toInt(), 0)
        // The adapter starts with no data. Rows appear only when bindAnchorList calls setList.
        this.anchorAdapter = AnchorInfoAdapter(null)
        if (findViewById<RecyclerView>(R.id.rvAnchorList) != null) {
            findViewById<RecyclerView>(R.id.rvAnchorList)
                ?.setLayoutManager(LinearLayoutManager(this@PopularAnchorsActivity))
        }
        if (findViewById<RecyclerView>(R.id.rvAnchorList) != null) {
            findViewById<RecyclerView>(R.id.rvAnchorList)?.setAdapter(anchorAdapter)
        }
        if (findViewById<RecyclerView>(R.id.rvAnchorList) != null) {
            findViewById<RecyclerView>(R.id.rvAnchorList)?.addItemDecoration(
                DividerDecoration(
                    this,
                    resources?.getDimension(R.dimen.dp_0_5),
                    resources?.getDimension(R.dimen.dp_12),
                    resources?.getDimension(R.dimen.dp_12),
                    R.color.line_normal,
                    resources?.getDimension(R.dimen.dp_46)?.toInt(),
                    resources?.getDimension(R.dimen.dp_15)?.toInt()
                )
            )
        }
        // Tapping a row opens that anchor's room. A failed cast or a bad index is caught and
        // printed instead of crashing the screen.
        anchorAdapter!!.setOnItemClickListener { helper, view, position ->
            try {
                val item = helper.data[position] as AnchorInfoBean
                openLiveRoom(item)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Only the btn_tv child starts the follow flow. The row path passes the adapter and the
        // position with no TextView, so toggleFollow refreshes the row through notifyItemChanged
        // rather than editing a view.
        this.anchorAdapter!!.setOnItemChildClickListener { helper, view, position ->
            try {
                if (view.id == R.id.btn_tv) {
                    val item = helper.data[position] as AnchorInfoBean
                    toggleFollow(
                        this@PopularAnchorsActivity,
                        null,
                        helper as AnchorInfoAdapter?,
                        position,
                        item
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Entry 0 holds the views for rank 1, entry 1 those for rank 2, and so on. Any id missing
        // from the layout stays null here, and bindAnchorContainer skips that view.
        this.containers = listOf(
            TopAnchorViewContainer(
                findViewById<Group>(R.id.gAnchor1),
                findViewById<CustomTextView>(R.id.ctvFans1),
                findViewById<TextView>(R.id.tvFansLabel1),
                findViewById<TopAnchorView>(R.id.tavAnchor1),
                findViewById<TextView>(R.id.tvAnchorName1),
                findViewById<LottieAnimationView>(R.id.lavMatchListStateAni1),
                findViewById<ImageView>(
                    R.id.ivAnchorNew1
                ),
                findViewById<TextView>(R.id.tvAnchorFollow1)
            ), TopAnchorViewContainer(
                findViewById<Group>(
                    R.id.gAnchor2
                ), findViewById<CustomTextView>(R.id.ctvFans2),
                findViewById<TextView>(R.id.tvFansLabel2),
                findViewById<TopAnchorView>(R.id.tavAnchor2),
                findViewById<TextView>(R.id.tvAnchorName2),
                findViewById<LottieAnimationView>(R.id.lavMatchListStateAni2),
                findViewById<ImageView>(R.id.ivAnchorNew2),
                findViewById<TextView>(R.id.tvAnchorFollow2)
            ), TopAnchorViewContainer(
                findViewById<Group>(R.id.gAnchor3),
                findViewById<CustomTextView>(R.id.ctvFans3),
                findViewById<TextView>(R.id.tvFansLabel3),
                findViewById<TopAnchorView>(R.id.tavAnchor3),
                findViewById<TextView>(R.id.tvAnchorName3),
                findViewById<LottieAnimationView>(R.id.lavMatchListStateAni3),
                findViewById<ImageView>(R.id.ivAnchorNew3),
                findViewById<TextView>(R.id.tvAnchorFollow3)
            )
        )
        // The number is prefetched only when there is no session. That is the same condition under
        // which toggleFollow calls startOnePass.
        this.loginHelper = OnePassLoginHelper()
        if (!UserSession.instance.hasUserInfo()) {
            loginHelper!!.prefetchMobileNumber(this)
        }
        if (findViewById<ImageView>(R.id.ivOkamiHelp) != null) {
            // The help icon fetches its rule text when tapped and opens it in HtmlActivity. If the
            // response has no data, a null rule is passed on. updateTabs shows this icon only in
            // okami mode.
            findViewById<ImageView>(R.id.ivOkamiHelp)
                ?.setOnClickListener(View.OnClickListener {
                    val params = LinkedHashMap<String, Any>()
                    LiveApi.getMatchPredict(this.getContext(), 7, params,
                        object : ResultCallback<BaseResult>(
                            ProphesyRuleResult::class.java
                        ) {
                            override fun handleData(result: BaseResult) {
                                HtmlActivity.start(
                                    this@PopularAnchorsActivity.getContext(), "",
                                    (result as ProphesyRuleResult).data?.rule
                                )
                            }
                        })
                })
        }
        if (findViewById<TextView>(R.id.tvOkamiTitle) != null) {
            findViewById<TextView>(R.id.tvOkamiTitle)
                ?.setOnClickListener(View.OnClickListener {
                    // Tapping the tab that is already active does nothing, so no duplicate request
                    // is sent.
                    if (!isOkamiMode) {
                        this@PopularAnchorsActivity.isOkamiMode = true
                        updateTabs()
                    }
                })
        }
        if (findViewById<TextView>(R.id.tvPopularTitle) != null) {
            findViewById<TextView>(R.id.tvPopularTitle)
                ?.setOnClickListener(View.OnClickListener {
                    if (isOkamiMode) {
                        this@PopularAnchorsActivity.isOkamiMode = false
                        updateTabs()
                    }
                })
        }
        // This first call applies the styling for the mode taken from the intent and starts the
        // first load.
        updateTabs()
    }

    /**
     * Restyles the tabs, the background, the header image and the help icon for isOkamiMode, then
     * posts a load of that mode's ranking. It runs at startup and after each tab switch, and every
     * call sends a new request.
     */
    fun updateTabs() {
        if (this.isOkamiMode) {
            // A tab is marked selected only when both tabs are visible. For example, in okami mode
            // with the popular tab hidden, neither tab ends up selected.
            if (findViewById<TextView>(R.id.tvOkamiTitle)?.visibility == View.VISIBLE &&
                findViewById<TextView>(R.id.tvPopularTitle)?.visibility == View.VISIBLE
            ) {
                if (findViewById<TextView>(R.id.tvOkamiTitle) != null) {
                    findViewById<TextView>(R.id.tvOkamiTitle)?.setSelected(true)
                }
            }
            if (findViewById<TextView>(
                    R.id.tvPopularTitle
                ) != null
            ) findViewById<TextView>(R.id.tvPopularTitle)?.setSelected(false)
            if (findViewById<ConstraintLayout>(
                    R.id.clViewBg
                ) != null
            ) findViewById<ConstraintLayout>(R.id.clViewBg)?.setBackgroundResource(R.drawable.bg_main_anchor_okamis)
            if (findViewById<ImageView>(
                    R.id.ivHeaderBg
                ) != null
            ) findViewById<ImageView>(R.id.ivHeaderBg)?.setImageResource(R.drawable.top_bg_anchors_2)
            findViewById<ImageView>(R.id.ivOkamiHelp)?.visibility = View.VISIBLE
        } else {
            if (findViewById<TextView>(R.id.tvOkamiTitle) != null) {
                findViewById<TextView>(R.id.tvOkamiTitle)?.setSelected(false)
            }
            if (findViewById<TextView>(R.id.tvOkamiTitle)?.visibility == View.VISIBLE &&
                findViewById<TextView>(R.id.tvPopularTitle)?.visibility == View.VISIBLE
            ) {
                if (findViewById<TextView>(R.id.tvPopularTitle) != null) {
                    findViewById<TextView>(R.id.tvPopularTitle)?.setSelected(true)
                }
            }
            if (findViewById<ConstraintLayout>(
                    R.id.clViewBg
                ) != null
            ) findViewById<ConstraintLayout>(R.id.clViewBg)?.setBackgroundResource(R.drawable.bg_main_anchor_normal)
            if (findViewById<ImageView>(
                    R.id.ivHeaderBg
                ) != null
            ) findViewById<ImageView>(R.id.ivHeaderBg)?.setImageResource(R.drawable.top_bg_anchors_1)
            findViewById<ImageView>(R.id.ivOkamiHelp)?.visibility = View.GONE
        }
        // The load is posted to tvOkamiTitle's message queue, so it runs after the current pass.
        // If that view is absent, no request is made in either mode.
        if (findViewById<TextView>(R.id.tvOkamiTitle) != null) {
            findViewById<TextView>(R.id.tvOkamiTitle)?.post(Runnable {
                showLoading()
                if (isOkamiMode) {
                    // Users with a session go straight to the network with postRequest. Other
                    // users get requestCached with OkGo's FIRST_CACHE_THEN_REQUEST, which can
                    // deliver cached data first and then the network result, so the callback may
                    // run twice.
                    if (UserSession.instance.hasUserInfo()) {
                        LiveApi.postRequest(
                            this@PopularAnchorsActivity, "api/v1.3/recommend/okamiRank",
                            null, null, PopularAnchorsCallback(this, OkamiAnchorResult::class.java),
                            LiveApi.ApiDomain.SCORE
                        )
                    } else {
                        LiveApi.requestCached(
                            this, "api/v1.3/recommend/okamiRank", null,
                            CacheMode.FIRST_CACHE_THEN_REQUEST,
                            PopularAnchorsCallback(this, OkamiAnchorResult::class.java),
                            LiveApi.ApiDomain.SCORE
                        )
                    }
                } else {
                    // The popular ranking asks for page 1 with a size of 10. The okami request
                    // sends no parameters.
                    val params = LinkedHashMap<String, Any>()
                    params["page"] = 1L
                    params["size"] = 10L
                    if (UserSession.instance.hasUserInfo()) {
                        LiveApi.postRequest(
                            this, "live-api" + "/v1.5.9/anchors/getAnchorFollowRankList",
                            params,
                            null, PopularAnchorRankCallback(
                                this,
                                PopularAnchorRankResult::class.java
                            )
                        )
                    } else {
                        LiveApi.requestCached(
                            this, "live-api" + "/v1.5.9/anchors/getAnchorFollowRankList",
                            params,
                            CacheMode.FIRST_CACHE_THEN_REQUEST,
                            PopularAnchorRankCallback(
                                this,
                                PopularAnchorRankResult::class.java
                            )
                        )
                    }
                }
            })
        }
    }

    /**
     * Always passes the room id. room_index_key is added only when roomStatus is not 1, which is
     * the value that shows the live animation in the top slots: it is 2 for okami anchors and 1
     * for the rest. Any exception while building or starting the intent is caught and printed.
     */
    fun openLiveRoom(bean: AnchorInfoBean) {
        try {
            val intent = Intent(this, LiveDetailActivity::class.java)
            intent.putExtra("room_id_key", bean.roomId.toLong())
            if (bean.roomStatus != 1) {
                intent.putExtra("room_index_key", if (bean.isOkami) 2 else 1)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fills one top slot from a bean. Each view is checked for null because the container may hold
     * ids that were missing from the layout.
     */
    fun bindAnchorContainer(container: TopAnchorViewContainer, bean: AnchorInfoBean) {
        if (container.anchorGroup != null) {
            // This shows the slot again if bindAnchorList hid it while an earlier list was
            // shorter.
            container.anchorGroup.setVisibility(View.VISIBLE)
        }
        // Okami entries show the weekly win rate as a whole percent in place of the fan count and
        // hide the fans label. For example, 62.4 shows as "62%" and null shows as "0%".
        if (bean.isOkami) {
            val format =
                String.format(
                    "%.0f", *arrayOf<Any>(
                        if (bean.weekWinrate != null) bean.weekWinrate!!
                            .toFloat() else 0.0f
                    )
                )
            if (container.fansText != null) {
                container.fansText.setText("$format%")
            }
            if (container.fansLabel != null) {
                container.fansLabel.setVisibility(View.GONE)
            }
        } else {
            // Other entries show followCount, or "0" when it is null, and keep the fans label
            // visible.
            if (container.fansText != null) {
                container.fansText.setText(
                    if (bean.followCount != null) bean.followCount.toString() else "0"
                )
            }
            if (container.fansLabel != null) {
                container.fansLabel.setVisibility(View.VISIBLE)
            }
        }
        if (container.avatarView != null) {
            container.avatarView.setImageURI(bean.avatar)
            // Tapping the avatar opens the same room as tapping a list row. The listener holds
            // this bean and is replaced each time the slot is bound again.
            container.avatarView.setOnClickListener(View.OnClickListener {
                try {
                    openLiveRoom(bean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }
        if (container.nicknameView != null) {
            container.nicknameView.setText(bean.nickName)
        }
        if (container.liveAnimView != null) {
            if (bean.roomStatus == 1) {
                container.liveAnimView.setVisibility(View.VISIBLE)
            } else {
                container.liveAnimView.setVisibility(View.GONE)
            }
        }
        // The text reflects bean.followed at bind time. After that, toggleFollow changes it
        // through the view passed in from below.
        if (bean.followed) {
            if (container.followView != null) {
                container.followView.setText(getString(R.string.anchor_follow_state_followed))
            }
        } else {
            if (container.followView != null) {
                container.followView.setText(getString(R.string.anchor_follow_state_normal))
            }
        }
        if (container.followView != null) {
            // A top slot passes its own follow view and no adapter, so toggleFollow updates the
            // text directly.
            container.followView.setOnClickListener(View.OnClickListener {
                toggleFollow(
                    this@PopularAnchorsActivity,
                    container.followView,
                    null,
                    null,
                    bean
                )
            })
        }
        if (container.newBadgeView != null) {
            // The badge is shown only when todayRecommend equals exactly 1.
            if (bean.todayRecommend == 1) {
                container.newBadgeView.setVisibility(View.VISIBLE)
            } else {
                container.newBadgeView.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Holds the views of one top slot. Every field is nullable because findViewById returns null
     * for an id that is absent from the layout.
     */
    class TopAnchorViewContainer {
        val anchorGroup: Group?
        val fansText: TextView?
        val fansLabel: TextView?
        val avatarView: TopAnchorView?
        val nicknameView: TextView?
        val liveAnimView: LottieAnimationView?
        val newBadgeView: ImageView?
        val followView: TextView?

        constructor(
            anchorGroup: Group?, fansText: TextView?, fansLabel: TextView?,
            avatarView: TopAnchorView?,
            nicknameView: TextView?, liveAnimView: LottieAnimationView?, newBadgeView: ImageView?,
            followView: TextView?
        ) {
            this.anchorGroup = anchorGroup
            this.fansText = fansText
            this.fansLabel = fansLabel
            this.avatarView = avatarView
            this.nicknameView = nicknameView
            this.liveAnimView = liveAnimView
            this.newBadgeView = newBadgeView
            this.followView = followView
        }

        /**
         * Compares the eight views in pairs with ==. Two containers are equal only when all eight
         * views are equal, and a null matches only another null.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is TopAnchorViewContainer) {
                return false
            }
            if (anchorGroup != other.anchorGroup) {
                return false
            }
            if (fansText != other.fansText) {
                return false
            }
            if (fansLabel != other.fansLabel) {
                return false
            }
            if (avatarView != other.avatarView) {
                return false
            }
            if (nicknameView != other.nicknameView) {
                return false
            }
            if (liveAnimView != other.liveAnimView) {
                return false
            }
            if (newBadgeView != other.newBadgeView) {
                return false
            }
            return followView == other.followView
        }

        /**
         * Combines the eight view hashes with the factor 31 and counts null as 0. It uses the same
         * fields as equals, so equal containers produce equal hashes.
         */
        override fun hashCode(): Int {
            var result = anchorGroup?.hashCode() ?: 0
            result = result * 31 + (fansText?.hashCode() ?: 0)
            result = result * 31 + (fansLabel?.hashCode() ?: 0)
            result = result * 31 + (avatarView?.hashCode() ?: 0)
            result = result * 31 + (nicknameView?.hashCode() ?: 0)
            result = result * 31 + (liveAnimView?.hashCode() ?: 0)
            result = result * 31 + (newBadgeView?.hashCode() ?: 0)
            result = result * 31 + (followView?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TopAnchorViewContainer(gAnchor=" + anchorGroup + "" + fansText + ", tvFansLabel=" + fansLabel + ", tavAnchor=" + avatarView + ", tvAnchorName=" + nicknameView + ", lavMatchListStateAni=" + liveAnimView + ", ivAnchorNew=" + newBadgeView + ", tvAnchorFollow=" + followView + ')'
        }
    }

    /**
     * These helpers take the activity as an argument, so code that holds only a reference to it
     * can call them.
     */
    companion object {
        // The first three anchors fill the top slots, the rest go into the list below
        @JvmStatic
        fun bindAnchorList(activity: PopularAnchorsActivity, list: List<AnchorInfoBean>) {
            val size = list.size
            var i = 0
            // Writes ranks starting at 1 into the beans themselves. A list of 5 gets ranks 1 to 5,
            // so the rows in the list carry ranks 4 and 5.
            while (i < size) {
                list[i].index = i + 1
                i++
            }
            // A slot with no entry is set to INVISIBLE rather than GONE, so the layout keeps its
            // space. With 2 entries, only the third slot is hidden.
            if (activity.containers != null) {
                if (list.size >= 1) {
                    activity.bindAnchorContainer(activity.containers!![0], list[0])
                } else {
                    activity.containers!![0].anchorGroup?.setVisibility(View.INVISIBLE)
                }
                if (list.size >= 2) {
                    activity.bindAnchorContainer(activity.containers!![1], list[1])
                } else {
                    activity.containers!![1].anchorGroup?.setVisibility(View.INVISIBLE)
                }
                if (list.size >= 3) {
                    activity.bindAnchorContainer(activity.containers!![2], list[2])
                } else {
                    activity.containers!![2].anchorGroup?.setVisibility(View.INVISIBLE)
                }
            }
            // Ranks 4 and below reach the adapter as a subList view of the caller's list. With
            // fewer than 4 entries the list is hidden, but the adapter keeps whatever data it had
            // before.
            if (list.size >= 4) {
                if (activity.anchorAdapter != null) {
                    activity.anchorAdapter!!.setList(list.subList(3, list.size))
                }
                if (activity.findViewById<RecyclerView>(R.id.rvAnchorList) != null) {
                    activity.findViewById<RecyclerView>(R.id.rvAnchorList)?.setVisibility(View.VISIBLE)
                }
            } else if (activity.findViewById<RecyclerView>(R.id.rvAnchorList) != null) {
                activity.findViewById<RecyclerView>(R.id.rvAnchorList)?.setVisibility(View.GONE)
            }
        }

        /**
         * Follows or unfollows an anchor. A top slot passes its follow view with a null adapter,
         * and a list row passes the adapter and position with a null view.
         */
        @JvmStatic
        fun toggleFollow(
            activity: PopularAnchorsActivity,
            anchorFollowView: TextView?,
            adapter: AnchorInfoAdapter?,
            position: Int?,
            bean: AnchorInfoBean?
        ) {
            // Without a session, this starts the one-pass login if the helper exists and returns
            // in either case, so nothing is followed.
            if (!UserSession.instance.hasUserInfo()) {
                if (activity.loginHelper != null) {
                    activity.loginHelper!!.startOnePass(activity, true)
                    return
                }
                return
            }
            // A null bean, or a null position while an adapter is given, throws inside this try
            // block and is only printed.
            try {
                // Unfollowing needs confirmation, and this method changes nothing itself in that
                // case. UnfollowAnchorListener receives the same bean, view, activity, adapter and
                // position.
                if (bean!!.followed) {
                    val dialog = ConfirmDialog(activity)
                    dialog.setContent(activity.getString(R.string.live_detail_confirm_cancel_follow))
                    dialog.setCancelText(activity.getString(R.string.live_detail_follow_think))
                    dialog.setListener(
                        UnfollowAnchorListener(
                            bean,
                            anchorFollowView,
                            activity,
                            adapter,
                            position
                        )
                    )
                    dialog.show()
                    return
                }
                // Following is applied on screen before the request: the bean flag, the text and
                // the row. putAttention then gets an AnchorFollowRevertCallback that holds the
                // same bean, view, adapter and position.
                bean.followed = true
                if (anchorFollowView != null) {
                    anchorFollowView.setText(activity.getString(R.string.anchor_follow_state_followed))
                }
                if (adapter != null) {
                    // Only the row path passes an adapter, and it always passes the position along
                    // with it.
                    adapter.notifyItemChanged(position!!)
                }
                LiveApi.putAttention(
                    activity, bean.userId.toLong(),
                    AnchorFollowRevertCallback(
                        bean,
                        anchorFollowView,
                        activity,
                        adapter,
                        position,
                        BaseResult::class.java
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
