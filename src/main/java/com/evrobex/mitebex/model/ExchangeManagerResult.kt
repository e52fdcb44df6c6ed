package com.evrobex.mitebex.model

/**奖品兑换管理
 *
 */

data class ExchangeManagerResult(
        val data: PagesBean<ExchangeManagerBean>?
) : BaseResult()
