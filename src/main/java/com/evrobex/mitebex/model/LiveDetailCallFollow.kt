package com.evrobex.mitebex.model

/**
 * Asks the live room to follow its anchor.
 */
data class LiveDetailCallFollow(val anchorUid: Long?)
