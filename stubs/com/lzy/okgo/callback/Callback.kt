// Stand-in for OkGo's callbacks (com.lzy.okgo.callback.Callback / AbsCallback): called on the
// main thread, except convertResponse, which turns the HTTP answer into T on the network thread.
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

interface Callback<T> {
    fun onStart(request: Request<T, *>)
    fun onSuccess(response: Response<T>)
    fun onCacheSuccess(response: Response<T>)
    fun onError(response: Response<T>)
    fun onFinish()
    @Throws(Throwable::class)
    fun convertResponse(response: okhttp3.Response): T
}

abstract class AbsCallback<T> : Callback<T> {
    override fun onStart(request: Request<T, *>) {}
    override fun onCacheSuccess(response: Response<T>) {}
    override fun onError(response: Response<T>) {}
    override fun onFinish() {}
}
