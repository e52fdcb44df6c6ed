/*
 * Carries the ChatHistoryBean messages as the data of a BaseResult response; the list is null when
 * absent.
 */
package com.evrobex.mitebex.model

data class ChatHistoryResult(val data: List<ChatHistoryBean>? = null) : BaseResult()
