/*
 * Wraps a single int tab type as an immutable event value.
 */
package com.evrobex.mitebex.model

data class MatchScoreTabChangedEvent(val type: Int)
