package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * The companies that give odds for a match, and the European odds of the chosen one over time.
 */
data class IndexEuroDetailBean(var company: List<Company>? = null, var odds: List<OddEuro>? = null)
