/*
 * Server answer whose data is the list of system message categories, possibly null.
 */
package com.evrobex.mitebex.model

data class SystemMessageCategoryResult(val data: MutableList<SystemMessageCategoryBean>? = null) : BaseResult()
