/*
 * Lets page script call Kotlin objects. The view registers one bridge object as window._dsbridge.
 * Each call looks up a target object in namespaceInterfaces, finds a public @JavascriptInterface
 * method by name through reflection, invokes it and returns a JSON string with code and data. A
 * method with two parameters also gets a JsCallback, whose progress and completion are posted back
 * to the page as script on the main thread. Every call answers code -1 until bridgeEnabled is
 * true.
 */
package com.evrobex.mitebex.widgets.dsbridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.ui.jsbridge.JsCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

/**
 * A WebView whose page can call the app's bridge objects: window._dsbridge.call("ns.method", args)
 * runs the @JavascriptInterface method of the object registered under namespace "ns" ("" for the
 * default one) with args.data, and, for a method that takes a JsCallback, hands its progress and
 * result to the page's callback function args._dscbstub.
 */
class DWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /**
     * Keyed by namespace: the text before the last dot of a call name selects the object.
     */
    val namespaceInterfaces: MutableMap<String, Any> = mutableMapOf()
    var bridgeEnabled = false
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(Bridge(), "_dsbridge")
    }

    private inner class Bridge {
        @JavascriptInterface
        fun call(name: String, argStr: String?): String {
            // Example: "user.info.get" splits at the last dot into namespace "user.info" and
            // method "get". "ping" has no dot, so its namespace is "" and its method is "ping".
            val dot = name.lastIndexOf('.')
            val target = namespaceInterfaces[if (dot < 0) "" else name.substring(0, dot)]
            val methodName = name.substring(dot + 1)
            // Only the first public method with that name and the annotation is used, whatever its
            // parameters.
            val method = target?.javaClass?.methods?.firstOrNull {
                it.name == methodName && it.isAnnotationPresent(JavascriptInterface::class.java)
            }
            if (!bridgeEnabled || method == null) {
                return JSON.toJSONString(mapOf("code" to -1, "data" to "$name not found"))
            }
            val args = argStr?.let { JSON.parseObject(it) } ?: JSONObject()
            val data = args["data"]
            val stub = args.getString("_dscbstub")
            // A method with two parameters receives the callback as its second argument; a method
            // with any other count is invoked with the data alone.
            val result = if (method.parameterTypes.size == 2) {
                method.invoke(target, data, object : JsCallback<Any?> {
                    override fun complete(result: Any?) = answer(stub, result, true)
                    override fun onProgress(value: Any?) = answer(stub, value, false)
                })
            } else {
                method.invoke(target, data)
            }
            return JSON.toJSONString(mapOf("code" to 0, "data" to result))
        }
    }

    private fun answer(stub: String?, value: Any?, complete: Boolean) {
        // Without a callback stub there is no page function to deliver the value to.
        if (stub == null) return
        val json = JSON.toJSONString(mapOf("code" to 0, "data" to value))
        // Only completion deletes the page's callback function, so progress can be sent many times
        // before the final result removes it.
        val script = "try{$stub($json.data);" + (if (complete) "delete window.$stub;" else "") + "}catch(e){}"
        // WebView script must be run on the UI thread, while JavascriptInterface calls arrive on a
        // background thread.
        mainHandler.post { evaluateJavascript(script, null) }
    }

    companion object {
        fun setWebContentsDebuggingEnabled(enabled: Boolean) = WebView.setWebContentsDebuggingEnabled(enabled)
    }
}
