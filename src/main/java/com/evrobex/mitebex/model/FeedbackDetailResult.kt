/*
 * Carries one FeedbackBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class FeedbackDetailResult(val data: FeedbackBean? = null) : BaseResult()
