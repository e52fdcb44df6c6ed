/*
 * Wraps an optional CompletedBean as the data payload of a BaseResult.
 */
package com.evrobex.mitebex.model

data class CompletedResult (
    val data: CompletedBean?
) : BaseResult()
