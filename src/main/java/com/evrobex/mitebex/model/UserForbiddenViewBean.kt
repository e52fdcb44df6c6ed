/*
 * Pairs a non-null isForbidden flag with optional timeStr text.
 */
package com.evrobex.mitebex.model

data class UserForbiddenViewBean(
    val isForbidden: Boolean,
    val timeStr: String?
)
