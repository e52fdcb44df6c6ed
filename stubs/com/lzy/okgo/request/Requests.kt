// Stand-in for OkGo's GetRequest, PostRequest, PutRequest and DeleteRequest (com.lzy.okgo.request).
package com.lzy.okgo.request

import com.lzy.okgo.request.base.BodyRequest
import com.lzy.okgo.request.base.Request

/**
 * This GetRequest has no params method, so it cannot add query parameters as OkGo's GetRequest
 * can; any query has to be written into the URL.
 */
class GetRequest<T>(url: String) : Request<T, GetRequest<T>>(url) {
    override fun method(builder: okhttp3.Request.Builder): okhttp3.Request.Builder = builder.get()
}

class PostRequest<T>(url: String) : BodyRequest<T, PostRequest<T>>(url) {
    override fun method(builder: okhttp3.Request.Builder): okhttp3.Request.Builder = builder.post(body())
}

class PutRequest<T>(url: String) : BodyRequest<T, PutRequest<T>>(url) {
    override fun method(builder: okhttp3.Request.Builder): okhttp3.Request.Builder = builder.put(body())
}

class DeleteRequest<T>(url: String) : BodyRequest<T, DeleteRequest<T>>(url) {
    override fun method(builder: okhttp3.Request.Builder): okhttp3.Request.Builder = builder.delete(body())
}
