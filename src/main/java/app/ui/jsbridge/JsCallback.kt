package app.ui.jsbridge

/** The answer to a page's call into a DWebView bridge object: progress now and then, one result at the end. */
interface JsCallback<T> {
    fun complete(result: T)

    fun onProgress(value: T)
}
