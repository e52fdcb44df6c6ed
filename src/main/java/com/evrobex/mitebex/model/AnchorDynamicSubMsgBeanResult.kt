/*
 * Server answer listing comments or replies as AnchorMsgBean, without a PagesBean.
 */
package com.evrobex.mitebex.model

data class AnchorDynamicSubMsgBeanResult(val data: MutableList<AnchorMsgBean>? = null) : BaseResult()
