/*
 * Serializable pair of a nullable id and name, both read-only.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class CircleTopicSimpleInfo(
    val id: Long?,
    val name: String?
) : Serializable
