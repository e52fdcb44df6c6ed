/*
 * Carries CommentItemBean rows in a mutable list, null when absent, as the data of a BaseResult
 * response.
 */
package com.evrobex.mitebex.model

data class CommentHotResult(val data: MutableList<CommentItemBean>? = null) : BaseResult()
