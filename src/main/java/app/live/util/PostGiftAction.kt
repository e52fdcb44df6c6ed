/*
 * Wraps a signed gift POST in a (Boolean) -> Unit function, the same shape as the callback
 * NumericTimeCallback takes. When invoked, it adds signature headers for the given params and then
 * executes the request with LiveApi's wrapped callback.
 */
package app.live.util

import android.content.Context
import com.lzy.okgo.request.PostRequest
import com.evrobex.mitebex.model.BaseResult

internal class PostGiftAction<T : BaseResult>(
    private val request: PostRequest<T>?,
    private val params: Map<String, Any>?,
    private val context: Context?,
    private val callbackRef: ResultCallback<T>?
) : (Boolean) -> Unit {
    /**
     * The Boolean isn't read, so success and failure both send the request.
     */
    override fun invoke(result: Boolean) {
        LiveApi.addSignHeaders(request, params, null)
        // A null request skips the send without error.
        request?.execute(LiveApi.wrapCallback(context, callbackRef))
    }
}
