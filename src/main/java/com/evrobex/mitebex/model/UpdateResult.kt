/*
 * Server answer whose data describes an available app update, possibly null.
 */
package com.evrobex.mitebex.model

data class UpdateResult(val data: UpdateBean? = null) : BaseResult()
