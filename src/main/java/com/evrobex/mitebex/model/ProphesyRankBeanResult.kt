/*
 * Carries a ProphesyRankBean list as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class ProphesyRankBeanResult(val data: ProphesyRankBean? = null) : BaseResult()
