package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * An expert's page: the expert and the tips on sale now.
 */
data class ExpertHomepageBean(
    var userInfo: ExpertUserInfoBean? = null,
    var recommend: MutableList<ExpertRecommendBean>? = null
) : Serializable
