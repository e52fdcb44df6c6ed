/*
 * Serializable holder for one optional exchange log id.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class DoExchangeBean(
    val exchangeLogId: Long?
) : Serializable
