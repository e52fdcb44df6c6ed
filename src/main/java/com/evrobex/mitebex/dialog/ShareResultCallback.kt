/*
 * Turns a ResultCallback for StringDataResult into a plain URL callback: results pass their data
 * string, and an error shows the base toast and then passes null.
 */
package com.evrobex.mitebex.dialog

import com.evrobex.mitebex.model.StringDataResult

import app.live.util.ResultCallback

class ShareResultCallback(val callback: (url: String?) -> Unit, resultClass: Class<StringDataResult>) : ResultCallback<StringDataResult>(resultClass) {
    override fun onResult(result: StringDataResult?) {
        // A null result invokes nothing.
        result?.let { callback(it.data) }
    }

    override fun handleData(response: StringDataResult) {
        callback(response.data)
    }

    override fun showErrorToast(errorCode: Int?, errorMsg: String?) {
        super.showErrorToast(errorCode, errorMsg)
        callback(null)
    }
}
