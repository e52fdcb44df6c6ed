package com.evrobex.mitebex.model

/**
 * A tip in the list of the best experts' tips, with the expert's recent record.
 */
class OkamiFactBean : ExpertRecommendBean() {
    var nearMiddleHigh: NearMiddleHighBean? = null
}
