package com.evrobex.mitebex.model

/**
 * An expert in a ranking, with his figure (value) in it.
 */
data class RankBean(val uid: Long? = null, var avatar: String? = null, var nickname: String? = null, var value: String? = null)
