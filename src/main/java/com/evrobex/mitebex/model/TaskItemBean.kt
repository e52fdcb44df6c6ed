/*
 * Serializable task entry holding texts, links, counts and status; id is the only field that
 * cannot be null.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class TaskItemBean(
    val amount: String?,
    val buttonText: String?,
    val currentTime: Int?,
    val description: String?,
    val executeTimeDescription: String?,
    val id: Int,
    val imageUrl: String?,
    val maxTimes: Int?,
    val status: Int?,
    val title: String?,
    val type: Int?,
    val url: String?
) : Serializable
