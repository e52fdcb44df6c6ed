/*
 * Carries a mutable list of Long values as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class NumberListResult(val data: MutableList<Long>? = null) : BaseResult()
