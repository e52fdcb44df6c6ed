/*
 * Serializable topic data where only isSelect is mutable, defaulting to false when omitted.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class CircleTopicBean(
    val backgroundImg: String?,
    val desc: String?,
    val id: Long?,
    val img: String?,
    val name: String?,
    var isSelect: Boolean = false
) : Serializable
