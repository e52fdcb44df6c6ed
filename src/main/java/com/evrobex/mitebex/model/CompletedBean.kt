/*
 * Serializable pair of nullable amount and balance integers.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class CompletedBean(
    val amount: Int?,
    val balance: Int?
): Serializable
