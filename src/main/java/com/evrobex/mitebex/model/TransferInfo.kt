/*
 * Nullable strings for one transfer: fromGo and fromTo with their logos, transferFee and year.
 */
package com.evrobex.mitebex.model

data class TransferInfo(
    val fromGo: String?,
    val fromGoLogo: String?,
    val fromTo: String?,
    val fromToLogo: String?,
    val transferFee: String?,
    val year: String?
)
