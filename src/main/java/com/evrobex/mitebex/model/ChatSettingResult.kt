/*
 * Wraps a nullable ChatSettingBean as the data of a BaseResult.
 */
package com.evrobex.mitebex.model

data class ChatSettingResult(
    val data: ChatSettingBean?
) : BaseResult()
