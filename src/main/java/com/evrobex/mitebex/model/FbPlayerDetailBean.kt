/*
 * Bundles nullable player detail parts: ability, profile info, two string lists and transfers.
 */
package com.evrobex.mitebex.model

data class FbPlayerDetailBean (
    val ability: Abilitys?,
    val character: MutableList<String>?,
    val playerInfo: PlayerInfo?,
    val special: MutableList<String>?,
    val transferInfo: List<TransferInfo>?
)
