package com.evrobex.mitebex.model

/**
 * The inner request of the API envelope: the real path and its parameters, sent encrypted.
 */
class EncryptDataVo {
    var url: String? = null
    var parameters: List<UrlParameter>? = null

    class UrlParameter {
        var name: String? = null
        var value: String? = null
    }
}
