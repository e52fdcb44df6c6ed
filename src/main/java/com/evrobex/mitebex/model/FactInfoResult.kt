/*
 * Wraps an optional FactInfoBean payload in a BaseResult response.
 */
package com.evrobex.mitebex.model

data class FactInfoResult(
        val data: FactInfoBean?
) : BaseResult() {

}
