package com.evrobex.mitebex.model

/**
 * Asks the live room to log the user in: by prefetching the number for one-click login or by
 * the login page, as a dialog or not.
 */
data class LiveDetailRequestLoginEvent(
    val isPrefetch: Boolean = false,
    val isDialog: Boolean = true,
    val needFinish: Boolean = true,
    val needDelay: Boolean = true
)
