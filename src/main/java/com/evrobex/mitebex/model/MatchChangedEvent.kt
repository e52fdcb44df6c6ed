/*
 * Carries a list of score payloads that may be null.
 */
package com.evrobex.mitebex.model

data class MatchChangedEvent(
    val beans: List<ScorePayloadBean>?
)
