/*
 * Pairs a nullable Ability list with a nullable PlayerInfo; either may be absent.
 */
package com.evrobex.mitebex.model

data class BkPlayerDetailBean(val abilitys:List<Ability>?,val playerInfo:PlayerInfo?)
