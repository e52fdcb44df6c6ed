package com.evrobex.mitebex.activity.competitiondetails.bean

import java.io.Serializable

/**
 * State of a football match (state_str holds the minute while it runs).
 */
data class FbMatchInfo(var state: Int? = null, var state_str: String? = null) : Serializable
