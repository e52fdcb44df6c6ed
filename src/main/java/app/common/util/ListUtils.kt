/*
 * encrypt and decrypt are inverses that both go through cipher, which turns the UTF-8 bytes of the
 * key text into a DES key and sets up a new Cipher for the given mode on each call. listOf is
 * unrelated to the cipher.
 */
package app.common.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

/**
 * The request cipher (DES/CBC/PKCS5Padding with IV "12345678", Base64 text, as in JsBridge) and a
 * small list helper.
 */
object ListUtils {

    @JvmStatic
    fun encrypt(text: String, key: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    /**
     * Expects NO_WRAP Base64 made by encrypt with the same key. A different key or damaged text
     * usually fails in doFinal with a padding error.
     */
    @JvmStatic
    fun decrypt(text: String, key: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), Charsets.UTF_8)

    private fun cipher(mode: Int, key: String): Cipher {
        // DESKeySpec uses only the first 8 bytes of the key and throws InvalidKeyException when
        // fewer than 8 are given.
        val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        return Cipher.getInstance("DES/CBC/PKCS5Padding").apply {
            init(mode, secretKey, IvParameterSpec("12345678".toByteArray(Charsets.UTF_8)))
        }
    }

    @JvmStatic
    fun <T> listOf(vararg items: T): MutableList<T> = mutableListOf(*items)
}
