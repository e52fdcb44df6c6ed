/*
 * Server answer whose data holds one AnchorDynamicDetailBean, or null when absent.
 */
package com.evrobex.mitebex.model

data class AnchorDynamicDetailBeanResult(val data: AnchorDynamicDetailBean? = null) : BaseResult()
