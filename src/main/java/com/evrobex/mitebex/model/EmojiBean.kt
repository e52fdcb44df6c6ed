package com.evrobex.mitebex.model

/**
 * An emoji of the chat: the code that is sent as text, its image and its name.
 */
data class EmojiBean(var code: String = "", var imageUrl: String? = null, var remark: String? = null)
