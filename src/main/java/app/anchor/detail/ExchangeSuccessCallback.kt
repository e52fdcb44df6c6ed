/*
 * Completes a receive-address submission. It opens the success screen with the goods image,
 * reports RESULT_OK to the goods screen's caller and closes that screen. onFinish hides the
 * loading indicator.
 */
package app.anchor.detail

import android.app.Activity
import android.content.Intent
import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.ExchangeGoodsActivity
import com.evrobex.mitebex.activity.ExchangeSuccessActivity
import com.evrobex.mitebex.model.BaseResult

class ExchangeSuccessCallback(
        private val activity: ExchangeGoodsActivity,
        private val goodsImg: String,
        clazz: Class<BaseResult>
) : ResultCallback<BaseResult>(clazz) {

    override fun onSuccess(response: BaseResult) {
        val intent = Intent(activity, ExchangeSuccessActivity::class.java)
        ExchangeGoodsActivity.goodsImgKey
        intent.putExtra("goods_img", goodsImg)
        activity.startActivity(intent)
        // The result is set before finish, so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onFinish() {
        activity.hideLoading()
    }
}
