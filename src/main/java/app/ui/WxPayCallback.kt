/*
 * Handles a successful prepay response for RechargeView. For payType 1 it copies the returned
 * fields into a PayReq and sends it through the WeChat SDK. Any other payType passes the order
 * info to payWithAlipay on a new thread.
 */
package app.ui

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.live.util.ResultCallback
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.PrepayAppBean
import com.evrobex.mitebex.model.PrepayAppResult
import com.evrobex.mitebex.widgets.RechargeView

class WxPayCallback(private val rechargeView: RechargeView,  c: Class<PrepayAppResult>) : ResultCallback<BaseResult>(c) {

    override fun onSuccess(baseResult: BaseResult) {
        val result = baseResult as PrepayAppResult
        //微信
        if (rechargeView.payType == 1) {
            val pay: PrepayAppBean = result.data
            // Each success creates and registers a new API object with the returned app id,
            // replacing any object the view already held.
            rechargeView.wxApi = WXAPIFactory.createWXAPI(rechargeView.context, null)
            rechargeView.wxApi?.registerApp(pay.v_appId)
            val request = PayReq()
            request.appId = pay.v_appId
            request.nonceStr = pay.v_noncestr
            request.packageValue = pay.v_package
            request.partnerId = pay.v_partnerid
            request.prepayId = pay.v_prepayId
            request.timeStamp = pay.v_timestamp
            request.sign = pay.v_sign
            rechargeView.wxApi?.sendReq(request)
        } else {
            val info = result.data.a_orderInfo.toString()
            // Each payment starts its own thread, and this method does not wait for it to finish.
            val thread = Thread(Runnable { rechargeView.payWithAlipay(info) })
            thread.start()
        }
    }
}
