package app.live.util

import android.text.InputFilter
import android.text.Spanned
import java.lang.Character.UnicodeBlock

/**
 * Caps a nickname at a weighted length: CJK ideographs, punctuation and full-width forms count 2,
 * other characters 1 (the weights the nickname checks use). Input that would pass the cap is cut.
 */
class LengthInputFilter(private val maxLength: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var kept = weight(dest.subSequence(0, dstart)) + weight(dest.subSequence(dend, dest.length))
        for (i in start until end) {
            kept += weight(source[i])
            if (kept > maxLength) return source.subSequence(start, i)
        }
        return null
    }

    private fun weight(text: CharSequence): Int = text.sumOf { weight(it) }

    private fun weight(c: Char): Int = when (UnicodeBlock.of(c)) {
        UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS, UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
        UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A, UnicodeBlock.GENERAL_PUNCTUATION,
        UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION, UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS -> 2
        else -> 1
    }
}
