package app.live.util

import com.evrobex.mitebex.model.EmojiBean

/** The room emojis, loaded once from the server (EmojiListCallback); a chat text equal to a code is that emoji. */
object EmojiCache {
    var emojiList: List<EmojiBean>? = null

    fun getAllEmoji(): List<EmojiBean> = emojiList ?: emptyList()

    fun findEmoji(code: String?): EmojiBean? = emojiList?.firstOrNull { it.code == code }

    fun isEmoji(code: String?): Boolean = findEmoji(code) != null
}
