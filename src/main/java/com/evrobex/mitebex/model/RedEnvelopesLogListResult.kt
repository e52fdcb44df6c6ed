package com.evrobex.mitebex.model

/**
 * The list can be null.
 */
data class RedEnvelopesLogListResult(
        val data: List<RedEnvelopesLogBean>?
) : BaseResult()
