package com.evrobex.mitebex.model

/**
 * A price a post can be sold at.
 */
data class PublishDynamicConfigItem(var id: Long = 0, var amount: Int = 0)
