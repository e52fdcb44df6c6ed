/*
 * Wraps a nullable Boolean payload in a BaseResult-derived response.
 */
package com.evrobex.mitebex.model

data class BooleanDataResult(
    val data: Boolean?
) : BaseResult()
