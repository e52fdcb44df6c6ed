/*
 * Callback for requests whose successful response is discarded, leaving errors to ResultCallback.
 */
package app.anchor.detail

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.BaseResult

class IgnoreResultCallback(clazz: Class<BaseResult>) : ResultCallback<BaseResult>(clazz) {

    // The response is not used
    override fun onSuccess(response: BaseResult) {
    }
}
