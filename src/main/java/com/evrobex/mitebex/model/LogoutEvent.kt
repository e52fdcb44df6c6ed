package com.evrobex.mitebex.model

/**
 * The user logged out.
 */
data class LogoutEvent(val code: Int)
