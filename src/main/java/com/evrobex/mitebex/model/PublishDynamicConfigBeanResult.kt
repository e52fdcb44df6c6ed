/*
 * Carries the PublishDynamicConfigItem prices as the data of a BaseResult response, null when
 * absent.
 */
package com.evrobex.mitebex.model

data class PublishDynamicConfigBeanResult(val data: List<PublishDynamicConfigItem>? = null) : BaseResult()
