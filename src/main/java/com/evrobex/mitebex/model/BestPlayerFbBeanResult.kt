/*
 * Carries a BestPlayerFbBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class BestPlayerFbBeanResult(val data: BestPlayerFbBean? = null) : BaseResult()
