package com.evrobex.mitebex.model

/**
 * What every answer of the API server carries: code (200 = OK) and msg; the payload is in the subclasses' data.
 */
open class BaseResult {
    var code: Int? = null
    var msg: String? = null

    val isSuccess: Boolean
        get() = code == 200
}
