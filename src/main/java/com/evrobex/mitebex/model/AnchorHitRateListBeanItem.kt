package com.evrobex.mitebex.model

/**
 * A tip of an anchor as his tip list shows it; isShow "1" means it is unlocked for this user.
 */
class AnchorHitRateListBeanItem : ExpertRecommendBean() {
    var homeLogo: String? = null
    var awayLogo: String? = null
    var score: String? = null
    var choseSideStr: String? = null
    var handcp: String? = null
    var isShow: String? = null
}
