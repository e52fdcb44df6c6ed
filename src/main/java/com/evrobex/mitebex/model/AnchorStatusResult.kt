package com.evrobex.mitebex.model

/**
 * Where the user stands in becoming an anchor (0 none).
 */
data class AnchorStatusResult(val data: AnchorStatus? = null) : BaseResult() {
    data class AnchorStatus(var status: Int = 0)
}
