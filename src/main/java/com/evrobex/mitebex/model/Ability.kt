package com.evrobex.mitebex.model

/**
 * 能力
 */

data class Ability(val name: String?, val value: String?)
