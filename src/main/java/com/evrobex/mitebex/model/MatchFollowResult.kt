package com.evrobex.mitebex.model

/**
 * Answer to following a match: how many matches the user follows now.
 */
data class MatchFollowResult(val data: MatchFollow? = null) : BaseResult() {
    data class MatchFollow(var followNum: Int? = null)
}
