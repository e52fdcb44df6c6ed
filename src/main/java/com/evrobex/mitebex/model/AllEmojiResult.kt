/*
 * Server answer carrying a list of emoji in data, possibly null.
 */
package com.evrobex.mitebex.model

data class AllEmojiResult(val data: MutableList<EmojiBean>? = null) : BaseResult()
