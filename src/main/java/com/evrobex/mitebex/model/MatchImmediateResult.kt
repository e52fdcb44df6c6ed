/*
 * Carries rows of strings, each an inner list, as the data of a BaseResult response; it is null
 * when absent.
 */
package com.evrobex.mitebex.model

data class MatchImmediateResult(val data: List<List<String>>? = null) : BaseResult()
