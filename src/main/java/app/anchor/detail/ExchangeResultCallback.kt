/*
 * Handles a successful exchange in the mall and chooses the next screen by the prize's isVirtual
 * value. In either case the mall is flagged to refresh, and the mall's loading indicator is hidden
 * in onFinish.
 */
package app.anchor.detail

import android.content.Intent
import com.evrobex.mitebex.activity.ExchangeGoodsActivity
import com.evrobex.mitebex.activity.ExchangeMallActivity
import com.evrobex.mitebex.activity.ExchangeSuccessActivity
import app.live.util.ResultCallback
import com.evrobex.mitebex.model.DoExchangeResult
import com.evrobex.mitebex.model.PrizesBean

class ExchangeResultCallback(
        private val activity: ExchangeMallActivity,
        private val prize: PrizesBean,
        clazz: Class<DoExchangeResult>
) : ResultCallback<DoExchangeResult>(clazz) {

    override fun onSuccess(response: DoExchangeResult) {
        // This flag is set before either screen is launched, so it is already set whichever branch
        // runs.
        activity.needRefresh = true
        val isVirtual = prize.isVirtual
        // A null isVirtual, or any value other than 1 (for example 0), opens the goods screen with
        // the exchange log id and image. Only 1 goes straight to the success screen, marked as
        // virtual.
        if (isVirtual == null || isVirtual != 1) {
            val intent = Intent(activity, ExchangeGoodsActivity::class.java)
            ExchangeGoodsActivity.goodsIdKey
            intent.putExtra("goods_id", response.data?.exchangeLogId)
            ExchangeGoodsActivity.goodsImgKey
            intent.putExtra("goods_img", prize.img)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, ExchangeSuccessActivity::class.java)
            ExchangeSuccessActivity.isVirtualKey
            intent.putExtra("is_virtual", true)
            ExchangeGoodsActivity.goodsImgKey
            intent.putExtra("goods_img", prize.img)
            activity.startActivity(intent)
        }
    }

    override fun onFinish() {
        activity.hideLoading()
    }
}
