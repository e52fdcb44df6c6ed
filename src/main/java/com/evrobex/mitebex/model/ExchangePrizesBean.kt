/*
 * Serializable pair of a prize list and the user's amount, both nullable.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class ExchangePrizesBean(
    val prizes:List<PrizesBean>?,

    val userAmount:Long?
):Serializable
