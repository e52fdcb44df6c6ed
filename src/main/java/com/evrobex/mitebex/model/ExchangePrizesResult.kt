package com.evrobex.mitebex.model

/**奖品兑换
 *
 */
data class ExchangePrizesResult(
    val data:ExchangePrizesBean?
):BaseResult()
