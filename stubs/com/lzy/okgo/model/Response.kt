// Stand-in for OkGo's response wrapper (com.lzy.okgo.model.Response): the converted body, or the
// failure, with the HTTP answer it came from.
package com.lzy.okgo.model

class Response<T>(
    private val body: T?,
    val exception: Throwable?,
    val rawResponse: okhttp3.Response?,
    val isFromCache: Boolean
) {
    fun body(): T? = body
    fun code(): Int = rawResponse?.code() ?: -1
    fun isSuccessful() = exception == null
}
