package app.live.util

/** Numbers in the text rows of the score lists; a malformed one throws NumberFormatException. */
object NumberParser {
    fun parseLong(text: String): Long = text.trim().toLong()

    fun parseInt(text: String): Int = text.trim().toInt()
}
