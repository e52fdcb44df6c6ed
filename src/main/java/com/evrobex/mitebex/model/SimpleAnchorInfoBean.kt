package com.evrobex.mitebex.model

/**
 * The most popular anchor live now, shown at the top of the home page.
 */
data class SimpleAnchorInfoBean(var avatar: String? = null, var nickName: String? = null, var roomId: Long = 0)
