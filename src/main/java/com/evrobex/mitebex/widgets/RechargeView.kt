/*
 * A LinearLayout that shows a recharge screen: the user's balance, a three-column grid of recharge
 * packages, payment channel rows, an agreement toggle and a pay button. On construction it
 * inflates its layout, wires the click handlers and posts a request for packages and channels. The
 * response preselects the first package and the first enabled channel. Selection lives in each
 * adapter item's isSelected flag and in payType, and the pay button reads both to build a prepay
 * request. While attached to a window it listens on EventBus for a recharge success message, then
 * refreshes, runs callback and reloads the user profile.
 */
package com.evrobex.mitebex.widgets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.baidu.mobstat.StatService
import com.facebook.drawee.view.SimpleDraweeView
import com.lzy.okgo.cache.CacheMode
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.WebViewActivity
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.PrepayAppResult
import com.evrobex.mitebex.model.RechargeRelationshipBean
import com.evrobex.mitebex.model.RechargeRelationshipResult
import com.evrobex.mitebex.model.UserProfileResult
import com.evrobex.mitebex.utils.DomainManager
import app.live.adapter.RechargeAdapter
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.ui.WxPayCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat

class RechargeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Created in initViews and reassigned nowhere, which is why the item-click listener can use !!
     * on it.
     */
    private var rechargeAdapter: RechargeAdapter? = null
    /**
     * 0 until a channel is chosen, 1 for the row in llWechatContainer, 2 for the row in
     * llAlipayContainer; set only through selectPayType.
     */
    var payType = 0
    /**
     * Called with this view as its argument when ivPullPaymentDown is clicked.
     */
    var onPullDown: OnClickListener? = null
    /**
     * Invoked on every matching recharge success event, whether or not activity is set.
     */
    var callback: (() -> Unit)? = null

    /**
     * Read from styleable index 0 of the XML attributes; chooses the full or simple header and
     * whether a success event reloads the packages.
     */
    private var activity = false
    var wxApi: IWXAPI? = null

    init {
        initViews(context, attrs)
    }

    fun initViews(context: Context, attrs: AttributeSet?) {

        // Inflates the layout with this view as parent, so every findViewById below searches the
        // inflated children.
        inflate(context, 2131493301, this)
        // Without XML attributes the flag stays false, so the simple header is shown.
        attrs?.let {
            val obtainStyledAttributes =
                context.obtainStyledAttributes(it, R.styleable.RechargeView)
            activity = obtainStyledAttributes.getBoolean(0, false)
            obtainStyledAttributes.recycle()
        }

        if (activity) {
            findViewById<RelativeLayout>(R.id.rlFullHeader)?.visibility = VISIBLE
            findViewById<RelativeLayout>(R.id.rlSimpleHeader)?.visibility = GONE
        } else {
            findViewById<RelativeLayout>(R.id.rlFullHeader)?.visibility = GONE
            findViewById<RelativeLayout>(R.id.rlSimpleHeader)?.visibility = VISIBLE
        }

        // Avatar and nickname are read once here from UserSession; later changes to the session
        // are not shown until the view is rebuilt.
        findViewById<SimpleDraweeView>(R.id.sdvUserAvatar)?.apply {
            this.setImageURI(UserSession.instance.getUserInfo()?.user_img)
        }

        findViewById<TextView>(R.id.tvUserName)?.apply {
            this.text = UserSession.instance.getUserInfo()?.nickname
        }

        findViewById<RecyclerView>(R.id.rvRechargeList)?.apply {
            layoutManager = GridLayoutManager(context, 3)
        }

        rechargeAdapter = RechargeAdapter(null)
        findViewById<RecyclerView>(R.id.rvRechargeList)?.adapter = rechargeAdapter
        // getDimension returns pixels as a float and toInt truncates, so 4.5px becomes 4; 4 and 3
        // are used only when resources is null.
        val mHorizontalSpace = context.resources?.getDimension(2131165646)?.toInt() ?: 4
        val mVerticalSpace = context.resources?.getDimension(2131165570)?.toInt() ?: 3
        findViewById<RecyclerView>(R.id.rvRechargeList)?.addItemDecoration(
            ItemSpacingDecoration(
                Rect(
                    mHorizontalSpace, mVerticalSpace, mHorizontalSpace, mVerticalSpace
                )
            )
        )
        // Clears every item's flag before setting the clicked one, so at most one item stays
        // selected; the pay button relies on that when it scans for the selected item.
        rechargeAdapter!!.setOnItemClickListener { adapter, _, position ->
            try {
                adapter.data.forEach {
                    (it as RechargeRelationshipBean.Item).isSelected = false
                }

                // A non-Item entry or a bad position throws; the catch only prints the stack
                // trace, leaving the flags cleared and the button text unchanged.
                val item = adapter.data[position] as RechargeRelationshipBean.Item
                item.isSelected = true
                adapter.notifyDataSetChanged()

                setGotoPayStr(item)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        findViewById<ConstraintLayout>(R.id.clAgreementContainer)?.setOnClickListener(this@RechargeView)
        findViewById<LinearLayout>(R.id.llWechatContainer)?.setOnClickListener(this@RechargeView)
        findViewById<LinearLayout>(R.id.llAlipayContainer)?.setOnClickListener(this@RechargeView)
        findViewById<TextView>(R.id.tvPayBtn)?.setOnClickListener(this@RechargeView)
        findViewById<TextView>(R.id.tvAgreementText2)?.setOnClickListener(this@RechargeView)
        findViewById<ImageView>(R.id.ivPullPaymentDown)?.setOnClickListener(this@RechargeView)

        // post runs the request from the view's message queue after construction returns, not
        // inside the constructor.
        post {
            requestRechargeRelationship()
        }
    }

    /**
     * Fills the balance, package list and channel rows from the getRechargeRelationship response;
     * it runs from initViews and again on a success event when activity is true.
     */
    fun requestRechargeRelationship() {
        val callback: ResultCallback<RechargeRelationshipResult> =
            object : ResultCallback<RechargeRelationshipResult>(RechargeRelationshipResult::class.java) {
                // Any non-null cached result is sent through handleData, so a cached result and
                // the network result that follows render the same way.
                override fun handleCacheData(result: RechargeRelationshipResult?) {
                    if (result != null) {
                        handleData(result)
                    }
                }

                override fun handleData(result: RechargeRelationshipResult) {
                    // The balance goes into both TextViews because only one of the two headers is
                    // visible.
                    findViewById<TextView>(R.id.tvUserDiamond)?.text = result.data?.balance?.toString()
                    findViewById<TextView>(R.id.tvUserDiamond2)?.text = result.data?.balance?.toString()

                    // The first item is selected and its price written to the pay button before
                    // setList, so the grid's first draw already shows it selected; an empty list
                    // leaves the button text as it was.
                    if (!result.data?.items.isNullOrEmpty()) {
                        result.data.items.apply {
                            this.forEach {
                                it.isSelected = false
                            }

                            val get = this[0]
                            get.isSelected = true
                            setGotoPayStr(get)
                        }
                    }

                    rechargeAdapter?.setList(result.data?.items)

                    // Example: channels [(1,1),(2,1)] shows both rows and the divider and selects
                    // type 1; [(1,0),(2,1)] hides the WeChat row and selects type 2, and the
                    // divider still shows because it depends on the list size, not on enabled
                    // entries.
                    val channels = result.data?.channels
                    if (!channels.isNullOrEmpty()) {
                        channels.apply {
                            if (size >= 2) {
                                findViewById<View>(R.id.vPayDivider)?.visibility = VISIBLE
                            } else {
                                findViewById<View>(R.id.vPayDivider)?.visibility = GONE
                            }

                            // A channel counts only when its status is 1; other values hide its
                            // row.
                            var hasWxPay = false
                            var hasAlipay = false
                            forEach {
                                if (it.channel == 1) {
                                    if (it.status == 1) hasWxPay = true
                                }
                                if (it.channel == 2) {
                                    if (it.status == 1) hasAlipay = true
                                }
                            }
                            if (hasWxPay) {
                                findViewById<LinearLayout>(R.id.llWechatContainer)?.visibility = VISIBLE
                                selectPayType(1)
                            } else {
                                findViewById<LinearLayout>(R.id.llWechatContainer)?.visibility = GONE
                            }
                            if (hasAlipay) {
                                findViewById<LinearLayout>(R.id.llAlipayContainer)?.visibility = VISIBLE
                                // WeChat wins when both are enabled; Alipay is selected only when
                                // it is the sole enabled channel.
                                if (!hasWxPay) {
                                    selectPayType(2)
                                }
                            } else {
                                findViewById<LinearLayout>(R.id.llAlipayContainer)?.visibility = GONE
                            }

                            if (hasWxPay || hasAlipay) {
                                findViewById<LinearLayout>(R.id.llPaymentsContainer)?.visibility = VISIBLE
                                findViewById<ConstraintLayout>(R.id.clAgreementContainer)?.visibility = VISIBLE
                                findViewById<TextView>(R.id.tvPayBtn)?.visibility = VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.llPaymentsContainer)?.visibility = GONE
                                findViewById<ConstraintLayout>(R.id.clAgreementContainer)?.visibility =
                                    GONE
                                findViewById<TextView>(R.id.tvPayBtn)?.visibility = GONE
                            }
                        }
                    } else {
                        // A null or empty channel list hides the payment rows, the agreement and
                        // the pay button.
                        findViewById<LinearLayout>(R.id.llPaymentsContainer)?.visibility = GONE
                        findViewById<ConstraintLayout>(R.id.clAgreementContainer)?.visibility = GONE
                        findViewById<TextView>(R.id.tvPayBtn)?.visibility = GONE
                    }
                }
            }
        LiveApi.postRequest(
            context, "live-passport" + "/v1.5.9/wallet/getRechargeRelationship",
            null, CacheMode.FIRST_CACHE_THEN_REQUEST, callback
        )
    }

    /**
     * Writes the price of the given item between two string resources on the pay button.
     */
    private fun setGotoPayStr(item: RechargeRelationshipBean.Item) {
        val df = DecimalFormat("#.##")
        // rechargeAmount is divided by 100 as a float and "#.##" drops trailing zeros, so 1999
        // gives "19.99", 1050 gives "10.5" and 1000 gives "10".
        val money = item.rechargeAmount / 100F
        val payMoneyStr = df.format(money)
        val payStr =
            context?.resources?.getString(2131821483) + payMoneyStr + context?.resources?.getString(2131821492)
        // Requires tvPayBtn in the layout; the !! throws a NullPointerException if it is missing.
        findViewById<TextView>(R.id.tvPayBtn)!!.setText(payStr)
    }

    /**
     * Type 1 gives the WeChat indicator one drawable and the Alipay indicator the other; any other
     * value, not just 2, swaps them.
     */
    fun selectPayType(type: Int) {
        payType = type
        if (payType == 1) {
            findViewById<ImageView>(R.id.ivWechatPayTypeSelected)?.setImageResource(2131624049)
            findViewById<ImageView>(R.id.ivAliPayTypeSelected)?.setImageResource(2131231508)
        } else {
            findViewById<ImageView>(R.id.ivWechatPayTypeSelected)?.setImageResource(2131231508)
            findViewById<ImageView>(R.id.ivAliPayTypeSelected)?.setImageResource(2131624049)
        }
    }

    /**
     * Only changes the flag; the headers chosen in initViews keep their visibility, so the new
     * value affects only whether a success event reloads the packages.
     */
    fun setActivity(activity: Boolean) {
        this.activity = activity
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister in onDetachedFromWindow, so events are received only while the
        // view is attached.
        EventBus.getDefault().register(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.ivPullPaymentDown -> {
                onPullDown?.onClick(this@RechargeView)
            }

            R.id.clAgreementContainer -> {
                // Each click flips the pay button's enabled state and shows or hides the agreement
                // check mark with it, so accepting the agreement is what enables paying.
                if (findViewById<TextView>(R.id.tvPayBtn)?.isEnabled != true) {
                    findViewById<TextView>(R.id.tvPayBtn)?.isEnabled = true
                    findViewById<ImageView>(R.id.ivPaymentAgreementSelected)?.visibility = VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvPayBtn)?.isEnabled = false
                    findViewById<ImageView>(R.id.ivPaymentAgreementSelected)?.visibility = INVISIBLE
                }

                return
            }

            R.id.tvAgreementText2 -> {
                WebViewActivity.start(
                    context, DomainManager.getPolicyUrl(4), context.getString(
                        2131821620
                    )
                )
            }

            R.id.llWechatContainer -> {
                selectPayType(1)
            }

            R.id.llAlipayContainer -> {
                selectPayType(2)
            }

            R.id.tvPayBtn -> {
                if (payType == 1) {
                    //TODO 微信支付
                    return
                } else if (payType == 2) {
                    // Alipay has to be installed before paying with it
                    val uri = Uri.parse("alipays://platformapi/startApp")
                    // resolveActivity returns null when no installed app handles the alipays
                    // scheme.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    val componentName = intent.resolveActivity(context.packageManager)
                    if (componentName == null) {
                        val msg = "请先安装支付宝"
                        if (!TextUtils.isEmpty(msg)) {
                            Log.i("ToastUtils", "show msg:$msg")
                            val now = System.currentTimeMillis()
                            // Example: after the same message at time 0, a click at 2000 ms is
                            // dropped and one at 3000 ms shows; a different message shows from 500
                            // ms on.
                            val lastShowTime = ToastUtils.lastToastTime
                            // the same message is shown again only after 3 s, any message after 0.5 s
                            if (now - lastShowTime >= 500L &&
                                (now - lastShowTime >= 3000L || msg != ToastUtils.lastToastText)
                            ) {
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                ToastUtils.lastToastTime = now
                                ToastUtils.lastToastText = msg
                            }
                        }
                        return
                    }
                }

                StatService.onEvent(context, "MyPayButton", "充值-支付按钮")

                // forEach keeps the last selected item it finds, and nothing is sent when no item
                // is selected.
                var item: RechargeRelationshipBean.Item? = null
                rechargeAdapter?.data?.forEach {
                    if (it.isSelected) {
                        item = it
                    }
                }
                item?.let {
                    val price = it.rechargeAmount
                    // toInt truncates exchangeAmount toward zero.
                    val cost = it.exchangeAmount.toInt()
                    val rechargeType = payType
                    val productId = it.id.toString()

                    // The prepay response is handled by WxPayCallback, which receives this view.
                    val target = WxPayCallback(
                        this@RechargeView,
                        PrepayAppResult::class.java
                    )

                    // LinkedHashMap keeps the insertion order of the request fields; uid falls
                    // back to an empty string when no user info is stored.
                    val map = LinkedHashMap<String, Any>()
                    map["amount"] = price
                    map["diamonds"] = cost
                    map["payType"] = rechargeType
                    map["productId"] = productId
                    map["uid"] = UserSession.instance.getUserInfo()?.uid ?: ""
                    val url = "live-pay-api/v1.5.9/pay/prepay/app"
                    LiveApi.postRequestDefault(context, url, map, target)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(eventMsg: EventMsg) {
        // Only the recharge success key with obj 1 or 2 is handled; any other message is ignored.
        if (eventMsg.key == "RECHARGE_SUCCESSFUL_MSG") {
            if (eventMsg.obj == 1 || eventMsg.obj == 2) {
                if (activity) {
                    requestRechargeRelationship()
                }
                callback?.invoke()
                LiveApi.getUserProfile(
                    context, ProfileCallback(
                        UserProfileResult::class.java
                    )
                )
            }
        }
    }

    /**
     * Bound to the main looper, so results sent from payWithAlipay's worker thread are handled on
     * the UI thread.
     */
    private val handler: Handler =
        PayResultHandler(Looper.getMainLooper())

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; the view's context must
     * be an Activity, or the cast throws a ClassCastException.
     */
    fun payWithAlipay(orderInfo: String) {
        Thread {
            val payTask = PayTask(context as Activity)
            val result = payTask.payV2(orderInfo, true)
            val msg = Message()
            // what = 1 tags the message as an Alipay result, with the SDK's result as obj.
            msg.what = 1
            msg.obj = result
            handler.sendMessage(msg)
        }.start()
    }

    private class PayResultHandler(looper: Looper) : Handler(looper)

    private class ProfileCallback(clazz: Class<UserProfileResult>) :
        ResultCallback<UserProfileResult>(clazz)
}
