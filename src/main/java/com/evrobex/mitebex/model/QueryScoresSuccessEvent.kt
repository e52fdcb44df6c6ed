package com.evrobex.mitebex.model

/**
 * Today's matches with their scores were loaded.
 */
data class QueryScoresSuccessEvent(val list: List<MatchScoreBean>?)
