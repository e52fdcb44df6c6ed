/*
 * Prize record with every field nullable, so missing values stay null through Java serialization.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class PrizesBean(
    val count: Int?,
    val id: Long?,
    val img: String?,
    val isVirtual: Int?,
    val name: String?,
    val price: Int?
) : Serializable
