package com.evrobex.mitebex.model

/**
 * Both the list and its entries can be null.
 */
data class RedEnvelopesLogListResult(
        val data: List<RedEnvelopesLogBean?>?
) : BaseResult()
