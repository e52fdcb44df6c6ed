/*
 * Server answer whose data is a PagesBean of DynamicItemBean, possibly null.
 */
package com.evrobex.mitebex.model

data class AnchorDynamicListBeanResult(val data: PagesBean<DynamicItemBean>? = null) : BaseResult()
