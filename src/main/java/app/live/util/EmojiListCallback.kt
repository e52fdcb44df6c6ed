package app.live.util

import com.evrobex.mitebex.model.AllEmojiResult

/** Keeps the emojis from the server in EmojiCache, then runs what waited for them. */
class EmojiListCallback(private val onLoaded: () -> Unit, resultClass: Class<AllEmojiResult>) :
    ResultCallback<AllEmojiResult>(resultClass) {

    override fun handleData(result: AllEmojiResult) {
        EmojiCache.emojiList = result.data
    }

    override fun onFinish() {
        onLoaded()
    }
}
