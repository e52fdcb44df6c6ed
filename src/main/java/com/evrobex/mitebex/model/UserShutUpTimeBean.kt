package com.evrobex.mitebex.model

/**
 * A length of time a user can be muted for.
 */
data class UserShutUpTimeBean(var id: Long = 0, var remark: String = "")
