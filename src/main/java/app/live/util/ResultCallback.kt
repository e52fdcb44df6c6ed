package app.live.util

import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.model.BaseResult
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response

/**
 * The callback of every API request: the answer is parsed into resultClass, then code 200 hands
 * the result to handleData (which calls onSuccess), any other code or a failed request goes to
 * showErrorToast (which shows msg, then calls onError, handleError and onFailure), and a cached
 * answer goes to onResult (which calls onCacheSuccess, handleCacheData and onResponse).
 */
open class ResultCallback<T>(val resultClass: Class<*>?) : AbsCallback<T>() {

    @Suppress("UNCHECKED_CAST")
    override fun convertResponse(response: okhttp3.Response): T =
        JSON.parseObject(response.body()?.string(), resultClass ?: BaseResult::class.java) as T

    override fun onStart(request: com.lzy.okgo.request.base.Request<T, *>) {
        onStart()
    }

    override fun onSuccess(response: Response<T>) {
        val result = response.body()
        val baseResult = result as BaseResult?
        if (result != null && baseResult?.code == 200) {
            handleData(result)
        } else {
            showErrorToast(baseResult?.code, baseResult?.msg)
        }
    }

    override fun onCacheSuccess(response: Response<T>) {
        onResult(response.body())
    }

    override fun onError(response: Response<T>) {
        showErrorToast(response.rawResponse?.code(), response.exception?.message)
    }

    open fun onStart() {}

    open fun handleData(response: T) {
        onSuccess(response)
    }

    open fun onSuccess(response: T) {}

    open fun onResult(result: T?) {
        onCacheSuccess(result)
        handleCacheData(result)
        onResponse(result)
    }

    open fun onCacheSuccess(result: T?) {}

    open fun handleCacheData(result: T?) {}

    open fun onResponse(result: T?) {}

    open fun showErrorToast(code: Int?, msg: String?) {
        ToastUtils.showToast(msg)
        onError(code, msg)
        handleError(code, msg)
        onFailure(code, msg)
    }

    open fun onError(code: Int?, msg: String?) {}

    open fun handleError(code: Int?, msg: String?) {}

    open fun onFailure(code: Int?, msg: String?) {}
}
