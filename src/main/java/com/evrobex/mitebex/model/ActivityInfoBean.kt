package com.evrobex.mitebex.model

/**
 * The activity strip of the home page: its image and the page it opens.
 */
data class ActivityInfoBean(var imageUrl: String? = null, var url: String? = null)
