/*
 * Holds an optional log id and user balance, Java-serializable as one object.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class GetRedEnvelopesBean (
    val logId: Long?,
    val userBalance: Long?
):Serializable
