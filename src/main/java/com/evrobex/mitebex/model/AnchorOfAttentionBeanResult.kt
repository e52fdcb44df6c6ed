/*
 * Server answer whose data is a PagesBean of AnchorBean, possibly null.
 */
package com.evrobex.mitebex.model

data class AnchorOfAttentionBeanResult(val data: PagesBean<AnchorBean>? = null) : BaseResult()
