/*
 * Saves the business id from the one-click login config into the default MMKV store. Errors are
 * only logged, because the override does not call super.
 */
package app.anchor.detail

import android.util.Log
import app.live.util.ResultCallback
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.model.LoginConfigResult

class OneClickLoginConfigCallback(clazz: Class<LoginConfigResult>?) : ResultCallback<LoginConfigResult>(clazz) {

    override fun showErrorToast(code: Int?, msg: String?) {
        Log.e("OnePass", "getOneClickLoginConfig error. code=$code msg=$msg")
    }

    override fun onSuccess(response: LoginConfigResult) {
        // Nothing is written when data or businessId is null, so any value stored earlier is kept.
        response.data?.businessId?.let {
            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").encode("business_id_key", it)
        }
    }
}
