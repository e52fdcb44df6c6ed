/*
 * Server answer whose data is the home page's activity strip, or null.
 */
package com.evrobex.mitebex.model

data class ActivityInfoResult(val data: ActivityInfoBean? = null) : BaseResult()
