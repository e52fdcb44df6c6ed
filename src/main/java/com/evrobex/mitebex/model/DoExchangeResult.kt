/*
 * Adds an optional DoExchangeBean payload to the fields inherited from BaseResult.
 */
package com.evrobex.mitebex.model

data class DoExchangeResult(
    val data: DoExchangeBean?
) : BaseResult()
