/*
 * Shows one expert recommendation. initView binds whatever expert and recommendation beans arrive
 * in the intent and resolves recommendId. loadData2 then fetches the full fact info for that id,
 * and bindFactInfo redraws the header, match state, scores, logos, odds views and either the lock
 * panel or the revealed result. Taps on the follow, pay, private message and header views send
 * follow requests, open unlock dialogs or start login, and several success paths call loadData2
 * again so the screen is re-read from the server. The fields recommend, expertUid and followed are
 * written by the bind methods and read by the click and event handlers, so they hold nothing
 * useful until binding has run.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.anchor.detail.BaseActivity
import app.anchor.detail.BeanPurchaseCallback
import app.ui.dialog.MessageDialog
import app.ui.dialog.SecretKeyDialog
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.TextLinkUtils
import app.live.util.UserSession
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.AnchorHitRateListBeanItem
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.CheckBuyBeanResult
import com.evrobex.mitebex.model.ExpertFullRecommendBean
import com.evrobex.mitebex.model.ExpertRecommendBean
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.model.FactInfoBean
import com.evrobex.mitebex.model.FactInfoResult
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.widgets.OddsView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat

class MuckrakingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only in bindFactInfo, so it stays null until the fact info request returns; until then
     * the pay button branches that read checkType do nothing.
     */
    var recommend: ExpertFullRecommendBean? = null

    /**
     * Written by bindUserInfo; the follow and profile actions are skipped while it is null, and
     * the private message action passes it on as it is.
     */
    var expertUid: Long? = null
    var followed = false
    /**
     * Key for the factInfo request; while it is null, loadData2 sends nothing.
     */
    var recommendId: String? = null
    /**
     * Kept so that a repeated tap on the pay button dismisses the earlier dialog before a new one
     * is shown.
     */
    var payDialog: MessageDialog? = null

    /**
     * Both extras are optional and read with safe casts; a missing or wrongly typed extra leaves
     * its views unbound until loadData2 fills them.
     */
    override fun initView() {
        val expertUserInfoBean = intent.getSerializableExtra("expert_user_info") as? ExpertUserInfoBean
        val expertRecommendBean = intent.getSerializableExtra("expert_recommend") as? ExpertRecommendBean
        // The bean's id wins; the plain string extra is used only when the bean or its id is null.
        try {
            this.recommendId = expertRecommendBean?._id
            if (this.recommendId == null) {
                this.recommendId = intent.getStringExtra("expert_recommend_id")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Binding the user info here sets expertUid early, so the follow and profile taps work
        // before the network response arrives.
        expertUserInfoBean?.let { bindUserInfo(it) }
        expertRecommendBean?.let { bindRecommend(it) }
        // The non-null assertions require activity_muckraking to contain these four ids; a missing
        // view throws here.
        findViewById<View>(R.id.clUserInfo)!!.setOnClickListener(this)
        findViewById<View>(R.id.tvFollow)!!.setOnClickListener(this)
        findViewById<View>(R.id.tvPrivateMessage)!!.setOnClickListener(this)
        findViewById<View>(R.id.tvPayBtn)!!.setOnClickListener(this)
    }

    /**
     * Also called again after the follow, unlock and purchase flows succeed, so the lock state is
     * re-read from the server. Logged-in users go through postRequest and guests through
     * requestCached; both use the same callback. A response with null data leaves the screen
     * unchanged.
     */
    override fun loadData2() {
        val requester = LiveApi.instance
        val id = recommendId
        val callback = object : ResultCallback<FactInfoResult>(FactInfoResult::class.java) {
            override fun handleData(response: FactInfoResult) {
                response.data?.let { bindFactInfo(this@MuckrakingActivity, it) }
            }
        }
        val hostType = LiveApi.ApiDomain.SCORE
        // With no id, no request is made and the views keep what initView bound.
        if (id != null) {
            val map = linkedMapOf<String, Any>()
            map["recommendId"] = id
            if (UserSession.instance.hasUserInfo()) {
                requester.postRequest(this, "api/v2.1.0/okamiFact/factInfo", map, null, callback, hostType)
            } else {
                requester.requestCached(this, "api/v2.1.0/okamiFact/factInfo", map, null, callback, hostType)
            }
        }
    }

    /**
     * Only sets the layout; every findViewById in this class depends on activity_muckraking
     * providing the ids it looks up.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_muckraking)
    }

    /**
     * Runs on the main thread because it touches views. After a login it asks whether the shown
     * expert is followed. Only a data string equal to "true" marks the button as followed, and for
     * checkType 2 the details are reloaded as well. Any other answer leaves the button untouched.
     * Nothing happens while expertUid is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(bean: LoginEvent) {
        if (this.expertUid != null) {
            val requester = LiveApi.instance
            val uid: Long = this.expertUid!!
            val callback = object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                override fun handleData(response: StringDataResult) {
                    if (response.data.equals("true")) {
                        this@MuckrakingActivity.updateFollowState(true)
                        this@MuckrakingActivity.recommend?.apply {
                            if (checkType == 2) {
                                loadData2()
                            }
                        }
                    }
                }
            }
            val map = linkedMapOf<String, Any>()
            map["uid"] = uid
            requester.postRequestDefault(this, "live-api/v1.5.9/attentions/hasFollow", map, callback)
        }
    }

    /**
     * Returning true is what lets onLoginEvent receive LoginEvent.
     */
    public override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Thin wrapper used from the request callbacks to confirm or roll back the button.
     */
    private fun updateFollowState(isFollowed: Boolean) {
        setFollowButton(isFollowed)
    }

    /**
     * Dispatches on the tapped view's id; a null view is ignored.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            val id = v.getId()
            if (id == R.id.clUserInfo) {
                // When the screen was opened from the expert page, tapping the header returns to
                // it instead of stacking another expert page.
                if (intent.getBooleanExtra("is_from_expert_page", false)) {
                    finish()
                } else if (this.expertUid != null) {
                    val intent = Intent(this, ExpertPageActivity::class.java)
                    intent.putExtra("expert_id", this.expertUid!!)
                    startActivity(intent)
                }
            } else if (id == R.id.tvFollow) {
                if (expertUid != null) {
                    // Not followed yet: the button flips to followed before the request is sent,
                    // and the error callback flips it back. On success the details are reloaded
                    // only for checkType 2.
                    if (!followed) {
                        if (UserSession.instance.hasUserInfo()) {
                            setFollowButton(true)
                            LiveApi.instance.putAttention(this, this.expertUid!!,
                                object : ResultCallback<BaseResult>(
                                    BaseResult::class.java) {
                                    override fun showErrorToast(
                                        errorCode: Int?,
                                        error: String?
                                    ) {
                                        super.showErrorToast(errorCode, error)
                                        this@MuckrakingActivity.updateFollowState(false)
                                    }

                                    override fun handleData(response: BaseResult) {
                                        recommend?.let {
                                            if (it.checkType == 2) {
                                                this@MuckrakingActivity.loadData2()
                                            }
                                        }
                                    }
                                })
                        } else {
                            // Guests are sent to login instead; onLoginEvent re-checks the follow
                            // state afterwards.
                            OnePassLoginHelper().startOnePass(this, false)
                        }
                    } else {
                        // Already followed: the button flips to unfollowed first, and an error
                        // restores it to followed.
                        setFollowButton(false)
                        LiveApi.instance.addAttention(this, this.expertUid!!,
                            object : ResultCallback<BaseResult>(
                                BaseResult::class.java) {
                                override fun showErrorToast(key: Int?, msg: String?) {
                                    super.showErrorToast(key, msg)
                                    this@MuckrakingActivity.updateFollowState(true)
                                }

                                override fun handleData(response: BaseResult) {
                                    recommend?.let {
                                        if (it.checkType == 2) {
                                            this@MuckrakingActivity.loadData2()
                                        }
                                    }
                                }
                            })
                    }
                }
            } else if (id == R.id.tvPayBtn) {
                // For a logged-in user every branch below returns, so the login call after this
                // block runs only for guests. The action depends on recommend.checkType.
                if (UserSession.instance.hasUserInfo()) {
                    val checkType: Int? = recommend?.checkType
                    // checkType 2: a yes/no dialog; confirming sends putAttention with
                    // RefreshCallback, which reloads the details on success.
                    if (checkType == 2) {
                        val dialog = ConfirmDialog(getContext())
                        dialog.setContent(getString(2131821072))
                        dialog.contentTextSize = 14f
                        dialog.setCancelText("否")
                        dialog.setOkText("是")
                        dialog.setListener(object : ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                if (expertUid != null) {
                                    LiveApi.instance.putAttention(
                                        this@MuckrakingActivity, expertUid!!,
                                        RefreshCallback(this@MuckrakingActivity, BaseResult::class.java))
                                }
                            }
                        })
                        dialog.show()
                        return
                    } else if (checkType == 3) {
                        recommend?.let {
                            val dialog =
                                SecretKeyDialog(
                                    getContext(),
                                    it.remark.toString(),
                                    it._id.toString(),
                                    false)
                            dialog.setListener(object : SecretKeyDialog.VerifyListener {
                                override fun onVerified(data: AnchorDynamicDetailBean) {
                                }

                                override fun onSuccess(choseSideStr: String) {
                                    this@MuckrakingActivity.loadData2()
                                }
                            })
                            dialog.show()
                        }
                        return
                    } else if (checkType != 4) {
                        return
                    } else {
                        // checkType 4: a paid unlock. The previous dialog is dismissed so that
                        // only one is showing. The message embeds recommend.money, and confirming
                        // calls checkBuy.
                        if (payDialog != null) {
                            payDialog!!.dismiss()
                        }
                        payDialog = MessageDialog(getContext(),
                            "\u662f\u5426\u652f\u4ed8<font color='#0080FF'>" + recommend?.money + "Q\u5238</font>")
                        payDialog!!.setConfirmListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                this@MuckrakingActivity.checkBuy(v)
                            }
                        })
                        payDialog!!.show()
                        return
                    }
                }
                // Reached only by guests.
                OnePassLoginHelper().startOnePass(this, false)
            } else if (id == R.id.tvPrivateMessage) {
                // Requires login.
                if (UserSession.instance.hasUserInfo()) {
                    ChatImManager
                        .startChatByUid(this, this.expertUid)
                } else {
                    OnePassLoginHelper().startOnePass(this, false)
                }
            }
        }
    }

    /**
     * Sends recommend._id as recommendId to getRecommendRecord with type 3; BeanPurchaseCallback
     * handles the response.
     */
    private fun checkBuy(view: View) {
        val recommendId = recommend?._id.toString()
        val hashMap = linkedMapOf<String, Any>()
        hashMap["recommendId"] = recommendId
        LiveApi.instance.getRecommendRecord(getContext(), 3, hashMap,
            BeanPurchaseCallback(this, CheckBuyBeanResult::class.java))
    }

    /**
     * The only writer of followed. It restyles tvFollow's text, colour and background to match, so
     * the flag and the button never disagree.
     */
    fun setFollowButton(isFollow: Boolean) {
        if (isFollow) {
            this.followed = true
            (findViewById<View>(R.id.tvFollow) as TextView).setText(getString(R.string.live_anchor_detail_20))
            (findViewById<View>(R.id.tvFollow) as TextView).setTextColor(
                resources.getColor(R.color.common_8abbe5d_color)
            )
            (findViewById<View>(R.id.tvFollow) as TextView).setBackground(
                resources.getDrawable(R.drawable.shape_filled_button_gray)
            )
        } else {
            this.followed = false
            (findViewById<View>(R.id.tvFollow) as TextView).setText(getString(R.string.live_follow_anchor_normal))
            (findViewById<View>(R.id.tvFollow) as TextView).setTextColor(
                resources.getColor(R.color.common_ff1752ff_colors)
            )
            (findViewById<View>(R.id.tvFollow) as TextView).setBackground(
                resources.getDrawable(R.drawable.shape_unfilled_button_gray)
            )
        }
    }

    /**
     * Fills the title, creation time, play type, league with kickoff time, and team names. It is
     * called both with the light bean from the intent and with the full recommend from
     * bindFactInfo.
     */
    fun bindRecommend(bean: ExpertRecommendBean) {
        (findViewById<View>(R.id.tvMuckrakingTitle) as TextView).setText(
            (if (bean.matchType != null && bean.matchType == 1) "" else "") + bean.title
        )
        (findViewById<View>(R.id.tvTime) as TextView).setText(
            TextLinkUtils.formatCreateTime(
                SimpleDateFormat("MM-dd HH:mm"),
                bean.createTime
            )
        )
        (findViewById<View>(R.id.tvPlayType) as TextView).setText(bean.playTypeStr)
        // gtime is in seconds and is multiplied by 1000 for the formatter, so 1700000000 becomes
        // 1700000000000 ms. When gtime is absent, tvPlayContent keeps its previous text.
        val gtime = bean.gtime
        if (gtime != null) {
            (findViewById<View>(R.id.tvPlayContent) as TextView).setText(
                bean.league
                    .toString() + "  " + SimpleDateFormat("MM-dd HH:mm").format(
                    gtime * 1000
                )
            )
        }
        (findViewById<View>(R.id.tvHomeName) as TextView).setText(bean.homeName)
        (findViewById<View>(R.id.tvAwayName) as TextView).setText(bean.awayName)
    }

    /**
     * Sets expertUid before anything else so later taps can use it. A null weekWinrate hides
     * tvRate with GONE; otherwise recent_win is formatted with it and "%" is appended. A null
     * nowWin hides tvRed with INVISIBLE, which keeps its space. followed == 1 marks the expert as
     * followed, and any other value, null included, marks them as not followed.
     */
    fun bindUserInfo(bean: ExpertUserInfoBean) {
        this.expertUid = bean.uid
        (findViewById<View>(R.id.sdvAvatar) as SimpleDraweeView).setImageURI(bean.avatar)
        (findViewById<View>(R.id.tvName) as TextView).setText(bean.nickname)
        if (bean.weekWinrate == null) {
            (findViewById<View>(R.id.tvRate) as TextView).setVisibility(View.GONE)
        } else {
            (findViewById<View>(R.id.tvRate) as TextView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.tvRate) as TextView).setText(
                java.lang.String.format(
                    getString(R.string.recent_win),
                    bean.weekWinrate
                ) + "%"
            )
        }
        if (bean.nowWin == null) {
            (findViewById<View>(R.id.tvRed) as TextView).setVisibility(View.INVISIBLE)
        } else {
            (findViewById<View>(R.id.tvRed) as TextView).setVisibility(View.VISIBLE)
            (findViewById<View>(R.id.tvRed) as TextView).setText(
                bean.nowWin
                    .toString() + getString(R.string.score_26)
            )
        }
        setFollowButton(bean.followed == 1)
    }

    /**
     * Redraws the whole screen from the full response. Most lookups use nullable casts, so a
     * missing view is skipped, but tvOddsValue1, tvOddsValue2 and ivResult are cast as non-null.
     */
    private fun bindFactInfo(activity: MuckrakingActivity, bean: FactInfoBean) {
        val userInfo = bean.userInfo
        if (userInfo != null) {
            // tvNearMiddle is hidden but keeps its space when nearMiddleHigh is absent.
            if (userInfo.nearMiddleHigh == null) {
                (activity.findViewById<View>(R.id.tvNearMiddle) as TextView?)?.setVisibility(View.INVISIBLE)
            } else {
                (activity.findViewById<View>(R.id.tvNearMiddle) as TextView?)?.setVisibility(View.VISIBLE)
                (activity.findViewById<View>(R.id.tvNearMiddle) as TextView?)?.setText(
                    java.lang.String.format(
                        "",
                        userInfo.nearMiddleHigh!!.count,
                        userInfo.nearMiddleHigh!!.win
                    )
                )
            }
            // The response's user info rebinds the header and the follow button, replacing what
            // the intent supplied.
            activity.bindUserInfo(userInfo)
        }
        val recommend = bean.recommend
        if (recommend != null) {
            // Storing the bean here is what enables the pay button branches and the checkType 2
            // reloads.
            activity.recommend = recommend
            activity.bindRecommend(recommend)
            (activity.findViewById<View>(R.id.llMatchInfo) as LinearLayout?)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        this@MuckrakingActivity.onMatchClick(recommend)
                    }
                })
            // matchState 0 shows score_16 in grey, and a positive state shows score_19 in another
            // colour. A null or negative state is looked up per matchType: matchType 1 uses the
            // codes -10 to -14 and other types use -2 to -5. Unknown codes, and null, fall back to
            // a fixed resource id. For example, matchType 2 with state -4 gives
            // live_anchor_detail_22.
            if (recommend.matchState == null || recommend.matchState != 0) {
                if (recommend.matchState == null || recommend.matchState!! <= 0) {
                    (activity.findViewById<View>(R.id.tvPlayState) as TextView?)?.setTextColor(
                        activity.resources.getColor(R.color.common_ff818282_color)
                    )
                    val stateId: Int
                    if (recommend.matchType != null && recommend.matchType == 1) {
                        stateId =
                            if (recommend.matchState != null && recommend.matchState == -10) {
                                R.string.live_anchor_detail_22
                            } else if (recommend.matchState != null && recommend.matchState == -11) {
                                R.string.live_anchor_detail_25
                            } else if (recommend.matchState != null && recommend.matchState == -12) {
                                R.string.live_anchor_detail_23
                            } else if (recommend.matchState != null && recommend.matchState == -13) {
                                R.string.live_anchor_detail_21
                            } else if (recommend.matchState != null && recommend.matchState == -14) {
                                R.string.live_anchor_detail_26
                            } else {
                                2131821152
                            }
                    } else {
                        stateId =
                            if (recommend.matchState != null && recommend.matchState == -4) {
                                R.string.live_anchor_detail_22
                            } else if (recommend.matchState != null && recommend.matchState == -2) {
                                R.string.live_anchor_detail_25
                            } else if (recommend.matchState != null && recommend.matchState == -3) {
                                R.string.live_anchor_detail_21
                            } else if (recommend.matchState != null && recommend.matchState == -5) {
                                R.string.live_anchor_detail_26
                            } else {
                                2131821152
                            }
                    }
                    (activity.findViewById<View>(R.id.tvPlayState) as TextView?)?.setText(
                        activity.getString(stateId)
                    )
                } else {
                    (activity.findViewById<View>(R.id.tvPlayState) as TextView?)?.setTextColor(
                        activity.resources.getColor(2131099817)
                    )
                    (activity.findViewById<View>(R.id.tvPlayState) as TextView?)?.setText(
                        activity.getString(R.string.score_19)
                    )
                }
            } else {
                (activity.findViewById<View>(R.id.tvPlayState) as TextView?)?.setTextColor(
                    activity.resources.getColor(R.color.common_ff818282_color)
                )
                (activity.findViewById<View>(R.id.tvPlayState) as TextView?)?.setText(
                    activity.getString(
                        R.string.score_16
                    )
                )
            }
            // Scores are shown for a null or negative state, and the VS icon for 0 or a positive
            // state.
            if (recommend.matchState == null || recommend.matchState!! < 0) {
                (activity.findViewById<View>(R.id.ivVs) as ImageView?)?.setVisibility(View.GONE)
                activity.findViewById<View>(R.id.ctvHomeScore)?.setVisibility(
                    View.VISIBLE
                )
                activity.findViewById<View>(R.id.tvMidLine)?.setVisibility(View.VISIBLE)
                activity.findViewById<View>(R.id.ctvAwayScore)?.setVisibility(View.VISIBLE)
                (activity.findViewById<View>(R.id.ctvHomeScore) as CustomTextView?)?.setText(
                    recommend.homeScore.toString()
                )
                (activity.findViewById<View>(R.id.ctvAwayScore) as CustomTextView?)?.setText(
                    recommend.awayScore.toString()
                )
            } else {
                (activity.findViewById<View>(R.id.ivVs) as ImageView?)?.setVisibility(View.VISIBLE)
                activity.findViewById<View>(R.id.ctvHomeScore)?.setVisibility(View.GONE)
                activity.findViewById<View>(R.id.tvMidLine)?.setVisibility(View.GONE)
                activity.findViewById<View>(R.id.ctvAwayScore)?.setVisibility(View.GONE)
            }
            // Logos are loaded as 144x144 thumbnails when a url is present
            val homeLogoView = activity.findViewById<View>(R.id.sdvHomeLogo) as SimpleDraweeView?
            if (homeLogoView != null) {
                val imageUrl: String? = recommend.homeLogo
                val homeLogoWidth: Int = 144
                val homeLogoHeight: Int = 144
                // Width and height are constants, so only a null url takes the first branch, where
                // it is passed through unchanged. A url "u" becomes
                // "u?imageMogr2/thumbnail/144x144".
                if (imageUrl == null || homeLogoWidth <= 0 || homeLogoHeight <= 0) {
                    homeLogoView.setImageURI(imageUrl)
                } else {
                    homeLogoView.setImageURI(
                        imageUrl + "?imageMogr2/thumbnail/" + homeLogoWidth + 'x' + homeLogoHeight
                    )
                }
            }
            // Same thumbnail rule for the away logo.
            val awayLogoView = activity.findViewById<View>(R.id.sdvAwayLogo) as SimpleDraweeView?
            if (awayLogoView != null) {
                val imageUrl2: String? = recommend.awayLogo
                val awayLogoWidth: Int = 144
                val awayLogoHeight: Int = 144
                if (imageUrl2 == null || awayLogoWidth <= 0 || awayLogoHeight <= 0) {
                    awayLogoView.setImageURI(imageUrl2)
                } else {
                    awayLogoView.setImageURI(
                        imageUrl2 + "?imageMogr2/thumbnail/" + awayLogoWidth + 'x' + awayLogoHeight
                    )
                }
            }
            // A missing matchType or playType defaults to 1 for the label lookup. Exactly three
            // labels select the three-option views, and any other count selects the two-option
            // views.
            val matchType: Int = recommend.matchType ?: 1
            val playType: Int = recommend.playType ?: 1
            val ids: List<Int> = PublishDataActivity.getOptionLabelIds(matchType, playType)
            val arrayList: MutableList<String> = ArrayList(ids.size)
            for (num in ids) {
                arrayList.add(activity.getString(num.toInt()))
            }
            val hasThreeOptions = arrayList.size == 3
            val oddsViews = if (hasThreeOptions) {
                listOf(activity.findViewById<OddsView>(R.id.ovOddsViewT1),
                    activity.findViewById<OddsView>(R.id.ovOddsViewT2),
                    activity.findViewById<OddsView>(R.id.ovOddsViewT3))
            } else {
                listOf(activity.findViewById<OddsView>(R.id.ovOddsView1),
                    activity.findViewById<OddsView>(R.id.ovOddsView2))
            }

            if (hasThreeOptions) {
                (activity.findViewById<View>(R.id.llOddsGroupTwo) as LinearLayout?)?.setVisibility(
                    View.GONE
                )
                (activity.findViewById<View>(R.id.llOddsGroupThree) as LinearLayout?)?.setVisibility(
                    View.VISIBLE
                )
                oddsViews[0]!!.setTitle(arrayList[0])
                oddsViews[1]!!.setTitle(arrayList[1])
                oddsViews[2]!!.setTitle(arrayList[2])
                val oddsOther = recommend.oddsOther
                // Needs at least four values: oddsOther [a, b, c, d] puts a in tvOddsValue2 and b,
                // c, d in T1, T2 and T3. Shorter lists leave the values unset.
                if (oddsOther != null && oddsOther.size >= 4) {
                    (activity.findViewById<View>(R.id.tvOddsValue2) as TextView).setText(oddsOther[0])
                    for (index in 0..2) {
                        oddsViews[index]!!.setValue(oddsOther[index + 1])
                    }
                }
            } else {
                (activity.findViewById<View>(R.id.llOddsGroupTwo) as LinearLayout?)?.setVisibility(View.VISIBLE)
                (activity.findViewById<View>(R.id.llOddsGroupThree) as LinearLayout?)?.setVisibility(
                    View.GONE
                )
                oddsViews[0]!!.setTitle(arrayList[0])
                oddsViews[1]!!.setTitle(arrayList[1])
                val oddsOther = recommend.oddsOther
                // Needs at least three values: [x, y, z] puts x in view 1, y in tvOddsValue1 and z
                // in view 2.
                if (oddsOther != null && oddsOther.size >= 3) {
                    oddsViews[0]!!.setValue(oddsOther[0])
                    (activity.findViewById<View>(R.id.tvOddsValue1) as TextView).setText(oddsOther[1])
                    oddsViews[1]!!.setValue(oddsOther[2])
                }
            }
            // Content is revealed when isShow is 1 or checkType is 1. Otherwise the locked branch
            // resets every odds view to state 0, hides the result and the reason, and shows the
            // unlock panel with a timeout line built from gtime (0 when missing).
            if (!(recommend.isShow == 1 || recommend.checkType == 1)) {
                for (oddsView in oddsViews) {
                    oddsView!!.setState(0)
                }
                (activity.findViewById<View>(R.id.ivResult) as ImageView?)?.setVisibility(View.GONE)
                (activity.findViewById<View>(R.id.tvReason) as TextView?)?.setVisibility(View.GONE)
                (activity.findViewById<View>(R.id.tvReasonTitle) as TextView?)?.setVisibility(
                    View.VISIBLE
                )
                (activity.findViewById<View>(R.id.clUnlockView) as ConstraintLayout?)?.setVisibility(
                    View.VISIBLE
                )
                val simpleDateFormat = SimpleDateFormat("MM-dd HH:mm")
                (activity.findViewById<View>(R.id.tvTimeout) as TextView?)?.setText(
                    activity.getString(R.string.live_anchor_detail_5) + "  " + simpleDateFormat.format(
                        (recommend.gtime ?: 0L) * 1000
                    )
                )
                if (recommend.checkType != 1) {
                    activity.findViewById<View>(R.id.vLine)?.setVisibility(View.VISIBLE)
                    (activity.findViewById<View>(R.id.tvPayBtn) as TextView?)?.setVisibility(View.VISIBLE)
                    // The pay button label depends on checkType: checkType 2 gets a fixed text,
                    // checkType 4 a formatted one, and any other value an empty label.
                    var str: String = ""
                    if (recommend.checkType == 2) {
                        str = "\u5173\u6ce8\u540e \u89e3\u9501\u5185\u5bb9"
                    } else if (recommend.checkType == 3) {
                        str = ""
                    } else if (recommend.checkType == 4) {
                        val format = String.format(
                            "",
                            recommend.money
                        )
                        str = format
                    }
                    (activity.findViewById<View>(R.id.tvPayBtn) as TextView?)?.setText(str)
                } else {
                    activity.findViewById<View>(R.id.vLine)?.setVisibility(View.GONE)
                    (activity.findViewById<View>(R.id.tvPayBtn) as TextView?)?.setVisibility(
                        View.GONE
                    )
                }
            } else {
                (activity.findViewById<View>(R.id.clUnlockView) as ConstraintLayout?)?.setVisibility(
                    View.GONE
                )
                // Revealed: the unlock panel is hidden, and the reason title and text are shown
                // only for a non-blank analysisReason.
                val analysisReason = recommend.analysisReason
                if (analysisReason != null && !analysisReason.isBlank()) {
                    (activity.findViewById<View>(R.id.tvReasonTitle) as TextView?)?.setVisibility(
                        View.VISIBLE
                    )
                    (activity.findViewById<View>(R.id.tvReason) as TextView?)?.setVisibility(View.VISIBLE)
                    (activity.findViewById<View>(R.id.tvReason) as TextView?)?.setText(recommend.analysisReason)
                } else {
                    (activity.findViewById<View>(R.id.tvReasonTitle) as TextView?)?.setVisibility(
                        View.GONE
                    )
                    (activity.findViewById<View>(R.id.tvReason) as TextView?)?.setVisibility(View.GONE)
                }
                // Positions of the chosen side and of the actual side among the odds views
                val chosenIndex: Int = if (hasThreeOptions) {
                    // Three options: choseSide 1 maps to 0, 0 maps to 1, and any other value, null
                    // included, maps to 2. Two options: 1 maps to 0 and everything else to 1. For
                    // example, choseSide 2 with three options gives index 2; choseSideTrue maps
                    // the same way.
                    if (recommend.choseSide == 1) 0 else if (recommend.choseSide == 0) 1 else 2
                } else {
                    if (recommend.choseSide == 1) 0 else 1
                }
                val trueIndex: Int = if (hasThreeOptions) {
                    if (recommend.choseSideTrue == 1) 0 else if (recommend.choseSideTrue == 0) 1 else 2
                } else {
                    if (recommend.choseSideTrue == 1) 0 else 1
                }
                // Resetting every view first clears marks left by an earlier bind before the new
                // ones are set.
                for (oddsView2 in oddsViews) {
                    oddsView2!!.setState(0)
                }
                // A result of 0 hides ivResult and gives the chosen view state 1. Otherwise the
                // icon follows result, and the states are: 1 gives 2, 2 gives 5, and any other
                // value gives 6. For -1 the chosen view gets 4 and the true view 3; because the
                // true view is set second, state 3 wins when both indexes are equal.
                if (recommend.result != 0) {
                    (activity.findViewById<View>(R.id.ivResult) as ImageView).setVisibility(View.VISIBLE)
                    val drawable: Int = when (recommend.result) {
                        1 -> R.drawable.ic_recommend_detail_success
                        2 -> R.drawable.ic_recommend_detail_fail
                        -1 -> R.drawable.ic_recommend_detail_back
                        else -> R.drawable.ic_recommend_detail_wait
                    }
                    (activity.findViewById<View>(R.id.ivResult) as ImageView).setImageResource(drawable)
                    if (recommend.result == 1) {
                        oddsViews[chosenIndex]!!.setState(2)
                    } else if (recommend.result == 2) {
                        oddsViews[chosenIndex]!!.setState(5)
                    } else if (recommend.result == -1) {
                        oddsViews[chosenIndex]!!.setState(4)
                        oddsViews[trueIndex]!!.setState(3)
                    } else {
                        oddsViews[chosenIndex]!!.setState(6)
                    }
                } else {
                    (activity.findViewById<View>(R.id.ivResult) as ImageView?)?.setVisibility(View.GONE)
                    oddsViews[chosenIndex]!!.setState(1)
                }
                // Revealed content also hides the divider and the pay button.
                activity.findViewById<View>(R.id.vLine)?.setVisibility(View.GONE)
                (activity.findViewById<View>(R.id.tvPayBtn) as TextView?)?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Opens the competition details only when both matchId and matchType are present; otherwise
     * the tap is ignored.
     */
    private fun onMatchClick(recommend: ExpertFullRecommendBean) {
        val matchId = recommend.matchId
        val matchType = recommend.matchType
        if (matchType != null && matchId != null) {
            startActivity<CompetitionDetailsActivity>("COMMON_GAME_ID" to matchId, "COMMON_GAME_TYPE" to matchType)
        }
    }

    companion object {

        /**
         * initView reads this extra with a safe cast to ExpertRecommendBean; if the item is not
         * one, the cast gives null and no recommendation id comes from it.
         */
        fun start(context: Context, item: AnchorHitRateListBeanItem) {
            val intent = Intent(context, MuckrakingActivity::class.java)
            intent.putExtra("expert_recommend", item)
            context.startActivity(intent)
        }

    }
}
