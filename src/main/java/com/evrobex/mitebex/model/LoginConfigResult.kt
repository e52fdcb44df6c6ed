package com.evrobex.mitebex.model

/**
 * The one-click login service's business id.
 */
data class LoginConfigResult(val data: LoginConfig? = null) : BaseResult() {
    data class LoginConfig(var businessId: String? = null)
}
