package com.evrobex.mitebex.model

/**
 * The number of matches the user follows is known.
 */
data class QueryFollowsSuccessEvent(val count: Int?)
