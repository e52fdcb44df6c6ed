/*
 * Custom message bean with one nullable string payload plus inherited businessType.
 */
package com.evrobex.mitebex.utils

/**
 * 功能：主播推荐通知
 */
class AnchorRecommendBean :BaseCustemMsgBean(){
    var data: String? = null
}
