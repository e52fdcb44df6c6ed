/*
 * Server answer whose data is a PagesBean of post comments, possibly null.
 */
package com.evrobex.mitebex.model

data class AnchorDynamicMsgBeanResult(val data: PagesBean<AnchorMsgBean>? = null) : BaseResult()
