/*
 * Serializable record of one prize exchange: item name and image, price, amount, delivery status
 * and recipient details, every field nullable.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class ExchangeManagerBean(

    val address: String?,

    val deliverStatus: Int?,

    val id: Long?,

    val img: String?,

    val isVirtual: Int?,

    val mobile: String?,

    val name: String?,

    val pid: Long?,

    val price: Int?,

    val receivedLocation: String?,

    val receivedName: String?,

    val amount: Int?,

    val remark: String?
):Serializable
