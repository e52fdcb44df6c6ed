package com.evrobex.mitebex.model

/**
 * The detail of a tip: the expert and the tip itself.
 */
data class FactInfoBean(var userInfo: ExpertUserInfoBean? = null, var recommend: ExpertFullRecommendBean? = null)
