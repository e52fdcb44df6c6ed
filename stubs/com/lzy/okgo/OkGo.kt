// Stand-in for OkGo 3.x (com.lzy.okgo, not served): the shared OkHttpClient, the main-thread
// handler that callbacks run on, and the response cache (kept in memory) behind the cache modes.
package com.lzy.okgo

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient

class OkGo private constructor() {
    val okHttpClient: OkHttpClient = OkHttpClient()
    val delivery = Handler(Looper.getMainLooper())
    /** Cached response bodies by cache key: (time saved, body). */
    val cache = HashMap<String, Pair<Long, String>>()
    var retryCount = 3

    companion object {
        private val holder = OkGo()

        @JvmStatic
        fun getInstance() = holder
    }
}
