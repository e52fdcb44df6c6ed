/*
 * Carries AnchorHitRateListBeanItem rows in a mutable list, null when absent, as the data of a
 * BaseResult response.
 */
package com.evrobex.mitebex.model

data class ExposureListBeanResult(val data: MutableList<AnchorHitRateListBeanItem>? = null) : BaseResult()
