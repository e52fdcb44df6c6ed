package com.evrobex.mitebex.model

/**
 * Where a room's stream is; externalLinks true means it is played as is, not through the P2P proxy.
 */
data class PlayUrlResult(val data: PlayUrl? = null) : BaseResult() {
    data class PlayUrl(var url: String? = null, var externalLinks: Boolean? = null)
}
