/*
 * Shows a red packet from an anchor and lets the user grab it, optionally following the anchor
 * first. Tapping the first cover goes through onFollowClick. It asks for login via EventBus when
 * no user is signed in, may follow the anchor, and then calls grabRedEnvelope. The grab response
 * decides which face the first cover flips to and posts GotRedPacketEvent. The close button, the
 * receive image and the background only dismiss the dialog.
 */
package app.ui.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.GotRedPacketEvent
import com.evrobex.mitebex.model.GrabRedEnvelopesResult
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import org.greenrobot.eventbus.EventBus

/**
 * redPacketId is sent as logId when grabbing; autoFollowType 1 together with followed false turns
 * on the auto-follow step.
 */
class RedPacketDialog(context: Context, val redPacketId: Long?, val autoFollowType: Int?, val title: String?, val userName: String?, val anchorId: Long?, val followed: Boolean) : BaseDialog(context){
    override fun getLayoutId() = R.layout.dialog_red_packet

    override fun initData() {

        findViewById<RelativeLayout?>(R.id.rlReceiveBg)?.setOnClickListener(::onBackgroundClick)
        findViewById<RelativeLayout?>(R.id.rlReceiveCover1)?.setOnClickListener(::onFollowClick)
        findViewById<ImageView?>(R.id.ivReceiveImmediately)?.setOnClickListener(::onReceiveClick)
        findViewById<ImageView?>(R.id.ivCloseRedPacket)?.setOnClickListener(::onCloseClick)


        findViewById<TextView?>(R.id.tvRedPacketTitle)?.let {
            it.text = title
        }

        findViewById<TextView?>(R.id.tvUserName)?.let {
            it.text = "$userName${context.resources.getString(R.string.string_red_packet_user_name)}"
        }

        // The same formatted sentence, built from the red_packet_get resource with userName, fills
        // both result faces.
        val whoseRedPacket = String.format(context.resources.getString(R.string.red_packet_get), userName)

        findViewById<TextView?>(R.id.tvGetWhoseRedPacket1)?.let {
            it.text = whoseRedPacket
        }
        findViewById<TextView?>(R.id.tvGetWhoseRedPacket2)?.let {
            it.text = whoseRedPacket
        }

        findViewById<TextView?>(R.id.tvAutoFollow)?.let {
            // Shows the auto-follow hint under the same condition as the follow step, except that
            // onFollowClick also skips following when the user is the anchor.
            it.visibility = if (autoFollowType == 1 && !followed) View.VISIBLE else View.GONE
        }
    }

    private fun onFollowClick(v: View) {
        if (UserSession.instance.hasUserInfo()){
            // auto-follow the anchor before grabbing, unless already followed or it is the user's own packet
            if (autoFollowType == 1 && !followed && UserSession.instance.getUserInfo()?.uid != anchorId?.toString()) {
                // A null anchorId is sent as 0. The packet is grabbed only after the follow
                // succeeds; a failed follow shows its message and grabs nothing.
                LiveApi.instance.putAttention(context, anchorId ?: 0, object : ResultCallback<BaseResult>(BaseResult::class.java){
                    override fun onError(code: Int?, msg: String?) {
                        super.onError(code, msg)
                        // toast throttled: nothing within 500ms, the same message not again within 3s
                        if (!TextUtils.isEmpty(msg)) {
                            val now = System.currentTimeMillis()
                            Log.i("ToastUtils", "show msg:$msg")
                            val lastTime = ToastUtils.lastToastTime
                            // Example: with the last toast at 1000 ms, nothing shows at 1400
                            // because that is under 500 ms. At 2000 the same text is still blocked
                            // because that is under 3000 ms, but a different text shows. At 4000
                            // any text shows.
                            if (now - lastTime >= 500 && (now - lastTime >= 3000 || msg != ToastUtils.lastToastText)) {
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                ToastUtils.lastToastTime = now
                                ToastUtils.lastToastText = msg!!
                            }
                        }
                    }

                    override fun onSuccess(response: BaseResult) {
                        ToastUtils.showToast(R.string.txt_follow_anchor_success)
                        EventBus.getDefault().post(EventMsg("LIVE_DETAIL_FOLLOW_ANCHOR", true))
                        grabRedEnvelope()
                    }
                })
            } else {
                grabRedEnvelope()
            }
        } else {
            // Without a signed-in user nothing is grabbed; the login request goes out as an event.
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())
        }
    }

    private fun onReceiveClick(v: View) {
        dismiss()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun onBackgroundClick(v: View) {
        dismiss()
    }

    /**
     * Turns fromView edge-on over 300 ms, speeding up. anim2, which turns toView from edge-on back
     * to face-on over 300 ms, is not started here; it is handed with toView to
     * FlipAnimatorListener on the first animation.
     */
    private fun flipCard(fromView: View, toView: View) {
        var anim1 = ObjectAnimator.ofFloat(fromView, "rotationY", 0f, -90f)
        anim1.duration = 300
        anim1.interpolator = AccelerateInterpolator()

        var anim2 = ObjectAnimator.ofFloat(toView, "rotationY", 90f, 0f)
        anim2.duration = 300
        anim2.interpolator = DecelerateInterpolator()

        var animatorListener = FlipAnimatorListener(fromView,anim2,toView)
        anim1.addListener(animatorListener)

        anim1.start()
    }

    /**
     * Does nothing when redPacketId is null.
     */
    fun grabRedEnvelope(){
        redPacketId?.let {
            var requestCallback = object : ResultCallback<GrabRedEnvelopesResult>(GrabRedEnvelopesResult::class.java){
                override fun onSuccess(response: GrabRedEnvelopesResult) {
                    val amount = response.data?.amount
                    // A positive amount flips to the second cover showing the amount; a null, zero
                    // or negative amount flips to the third cover.
                    if (amount != null && amount > 0){
                        findViewById<TextView?>(R.id.tvReceiveNum)?.let { view ->
                            view.text = amount.toString()
                        }
                        // The !! throws if the layout lacks these views.
                        val fromView = findViewById<RelativeLayout>(R.id.rlReceiveCover1)!!
                        val toView = findViewById<LinearLayout>(R.id.rlReceiveCover2)!!
                        flipCard(fromView,toView)
                    } else {
                        val fromView = findViewById<RelativeLayout>(R.id.rlReceiveCover1)!!
                        val toView = findViewById<LinearLayout>(R.id.rlReceiveCover3)!!
                        flipCard(fromView,toView)
                    }
                    // Posted for either outcome, carrying redPacketId.
                    EventBus.getDefault().post(GotRedPacketEvent(redPacketId))
                }
            }

            var params = LinkedHashMap<String, Any>()

            params["logId"] = it

            LiveApi.instance.postRequest(context,"live-order-api/v2.3/order/grabRedEnvelopes",params,null,requestCallback)
        }
    }

}
