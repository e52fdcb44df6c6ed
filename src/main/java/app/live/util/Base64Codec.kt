package app.live.util

import android.util.Base64

/** Base64 text of bytes, on one line. */
object Base64Codec {
    fun encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)
}
