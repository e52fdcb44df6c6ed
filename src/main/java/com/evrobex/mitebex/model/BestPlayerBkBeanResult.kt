/*
 * Server answer whose data is a basketball league's best players per category.
 */
package com.evrobex.mitebex.model

data class BestPlayerBkBeanResult(val data: BestPlayerBkBean? = null) : BaseResult()
