// Stand-in for OkGo's requests (com.lzy.okgo.request.base.Request / BodyRequest): built fluently,
// sent for real through okhttp3, answered through a Callback on the main thread, with the cache
// modes of CacheMode (cached bodies are kept by cache key, or the URL, for cacheTime ms).
package com.lzy.okgo.request.base

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.Response
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException

abstract class Request<T, R : Request<T, R>>(val url: String) {
    private var tag: Any? = null
    private var retryCount = OkGo.getInstance().retryCount
    private var cacheKey: String? = null
    private var cacheMode = CacheMode.NO_CACHE
    private var cacheTime = -1L
    private val headers = LinkedHashMap<String, String>()
    private var client: OkHttpClient? = null

    @Suppress("UNCHECKED_CAST")
    protected fun self() = this as R

    fun tag(tag: Any?) = self().also { this.tag = tag }
    fun retryCount(retryCount: Int) = self().also { this.retryCount = retryCount }
    fun cacheKey(cacheKey: String?) = self().also { this.cacheKey = cacheKey }
    fun cacheMode(cacheMode: CacheMode) = self().also { this.cacheMode = cacheMode }
    fun cacheTime(cacheTime: Long) = self().also { this.cacheTime = cacheTime }
    fun headers(key: String, value: String) = self().also { headers[key] = value }
    fun client(client: OkHttpClient) = self().also { this.client = client }

    /** Sets the method (and body) of the HTTP request. */
    protected abstract fun method(builder: okhttp3.Request.Builder): okhttp3.Request.Builder

    fun execute(callback: Callback<T>) {
        val okGo = OkGo.getInstance()
        // Without a cache key this stub keys the cache by the bare URL, unlike OkGo, which keys it
        // by the URL with the request's params; here two POSTs to one URL with different params
        // share a cached answer.
        val key = cacheKey?.takeIf { it.isNotEmpty() } ?: url
        val cached = if (cacheMode == CacheMode.NO_CACHE) null else synchronized(okGo.cache) { okGo.cache[key] }
            ?.takeIf { cacheTime < 0 || System.currentTimeMillis() - it.first < cacheTime }?.second
        okGo.delivery.post { callback.onStart(this) }
        if (cached != null) {
            val result = try { callback.convertResponse(answer(cached)) } catch (e: Exception) { null }
            okGo.delivery.post {
                callback.onCacheSuccess(Response(result, null, null, true))
                if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) callback.onFinish()
            }
            if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) return
        }
        val builder = okhttp3.Request.Builder().url(url).tag(tag)
        headers.forEach { (name, value) -> builder.header(name, value) }
        val httpRequest = method(builder).build()
        (client ?: okGo.okHttpClient).newCall(httpRequest).enqueue(object : okhttp3.Callback {
            var retries = 0

            override fun onFailure(call: Call, e: IOException) {
                if (e is SocketTimeoutException && retries++ < retryCount) {
                    call.clone().enqueue(this)
                } else if (!call.isCanceled) {
                    fail(e, null)
                }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                if (response.code() == 404 || response.code() >= 500) {
                    fail(IOException("HTTP ${response.code()}"), response)
                    return
                }
                try {
                    val body = response.body()?.string() ?: ""
                    val result = callback.convertResponse(answer(body, response))
                    if (cacheMode != CacheMode.NO_CACHE) {
                        synchronized(okGo.cache) { okGo.cache[key] = Pair(System.currentTimeMillis(), body) }
                    }
                    okGo.delivery.post {
                        callback.onSuccess(Response(result, null, response, false))
                        callback.onFinish()
                    }
                } catch (e: Exception) {
                    fail(e, response)
                }
            }

            private fun fail(e: Throwable, response: okhttp3.Response?) {
                okGo.delivery.post {
                    callback.onError(Response(null, e, response, false))
                    callback.onFinish()
                }
            }
        })
    }

    /** An HTTP answer carrying body: a copy of response, or a made-up 200 for a cached body. */
    private fun answer(body: String, response: okhttp3.Response? = null): okhttp3.Response {
        val builder = response?.newBuilder() ?: okhttp3.Response.Builder()
            .request(okhttp3.Request.Builder().url(url).build()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
        return builder.body(ResponseBody.create(response?.body()?.contentType(), body)).build()
    }
}

abstract class BodyRequest<T, R : BodyRequest<T, R>>(url: String) : Request<T, R>(url) {
    private var json: String? = null
    private val params = LinkedHashMap<String, String>()
    private val files = LinkedHashMap<String, MutableList<File>>()

    fun upJson(json: String?) = self().also { this.json = json }
    fun params(key: String, value: String) = self().also { params[key] = value }
    fun params(key: String, file: File) = addFileParams(key, listOf(file))
    fun addFileParams(key: String, files: List<File>?) = self().also {
        if (files != null) this.files.getOrPut(key) { ArrayList() }.addAll(files)
    }

    /** JSON when upJson was given, multipart when there are files, else a form of the params. */
    protected fun body(): RequestBody {
        json?.let { return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), it) }
        if (files.isEmpty()) return FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (k, v) -> multipart.addFormDataPart(k, v) }
        // Every file part is sent here as application/octet-stream, whereas OkGo guesses each
        // part's content type from the file name.
        files.forEach { (k, list) ->
            list.forEach { multipart.addFormDataPart(k, it.name, RequestBody.create(MediaType.parse("application/octet-stream"), it)) }
        }
        return multipart.build()
    }
}
