/*
 * A function object invoked with a user flag to submit the receive address for an exchange. A null
 * flag only hides loading. Any other value posts the address fields to setReceiveAddress, with
 * ExchangeSuccessCallback handling the reply.
 */
package app.anchor.detail

import app.live.util.LiveApi
import com.evrobex.mitebex.activity.ExchangeGoodsActivity
import com.evrobex.mitebex.model.BaseResult

class SubmitReceiveAddressAction(private val activity: ExchangeGoodsActivity,
                                 private val address: String,
                                 private val logId: Long,
                                 private val mobile: String?,
                                 private val receivedLocation: String,
                                 private val receivedName: String,
                                 private val remark: String?,
                                 private val goodsImg: String
) : (String?) -> Unit {
    override fun invoke(userFlag: String?) {
        if (userFlag == null) {
            activity.hideLoading()
            return
        }
        val callback = ExchangeSuccessCallback(activity, goodsImg, BaseResult::class.java)
        // LinkedHashMap keeps the parameters in insertion order.
        val params: HashMap<String, Any> = LinkedHashMap()
        params["address"] = address
        params["logId"] = logId
        // mobile must be non-null here, despite its type, or the !! throws before any request is
        // sent.
        params["mobile"] = mobile!!
        params["receivedLocation"] = receivedLocation
        params["receivedName"] = receivedName
        // A null remark leaves its key out of the map entirely rather than sending a null value.
        if (remark != null) {
            params["remark"] = remark
        }
        params["userFlag"] = userFlag
        LiveApi.postRequest(activity,
                "live-api" + "/v1.5.9/sweepstakesInfo/setReceiveAddress",
                params,
                null,
                callback
        )
    }
}
