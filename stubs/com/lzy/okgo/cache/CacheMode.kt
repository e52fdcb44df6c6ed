// Stand-in for OkGo's cache modes (com.lzy.okgo.cache.CacheMode), the ones the app uses.
package com.lzy.okgo.cache

enum class CacheMode {
    /** Always ask the server; nothing is cached. */
    NO_CACHE,
    /** A cached answer, when there is one, is delivered instead of asking the server. */
    IF_NONE_CACHE_REQUEST,
    /** A cached answer is delivered first, then the server is asked as well. */
    FIRST_CACHE_THEN_REQUEST
}
