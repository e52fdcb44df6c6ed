package com.evrobex.mitebex.model

/**
 * The user's points after a prediction.
 */
data class UserPointsResult(val data: UserPoints? = null) : BaseResult() {
    data class UserPoints(var userPoints: String? = null)
}
