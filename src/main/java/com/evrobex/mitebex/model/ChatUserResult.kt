/*
 * Carries a ChatUserInfo as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class ChatUserResult(val data: ChatUserInfo? = null) : BaseResult()
