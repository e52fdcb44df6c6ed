package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * The companies that give odds for a match, and the handicap odds of the chosen one over time.
 */
data class IndexDetailBean(var company: List<Company>? = null, var odds: List<Odd>? = null)
