/*
 * Server answer listing the matches an anchor has booked, possibly null.
 */
package com.evrobex.mitebex.model

data class AnchorMatchBannerBeanResult(val data: MutableList<AnchorMatchBannerBeanItem>? = null) : BaseResult()
