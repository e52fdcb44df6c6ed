package com.evrobex.mitebex.model

/**
 * A match's odds in short: y the handicap (or basketball spread), d the size (total); nine values
 * each, opening 0-2, immediate 3-5, live 6-8.
 */
data class SimpleOddsBean(var y: MutableList<String>? = null, var d: MutableList<String>? = null)
