/*
 * Turns share-link text into a black-and-white QR bitmap of the requested size.
 */
package app.live.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** QR codes of the share links (zxing). */
object QrCodeUtils {

    @JvmStatic
    fun createQrCode(text: String, width: Int, height: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.MARGIN to 1))
        // Pixels run row by row: index i reads column i % width and row i / width, so with width
        // 100, i 250 reads (50, 2).
        val pixels = IntArray(width * height) { i -> if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
