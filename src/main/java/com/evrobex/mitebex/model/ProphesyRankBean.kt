package com.evrobex.mitebex.model

/**
 * The ranking of predictions.
 */
class ProphesyRankBean : ArrayList<ProphesyRank>()
