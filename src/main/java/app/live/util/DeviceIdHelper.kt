/*
 * Derives a device id in UUID form, preferring a name-based UUID of ANDROID_ID. Without one, it
 * builds a fingerprint from the lengths of Build fields and pairs it with the serial number on
 * Android 9 and lower, or with a random value otherwise. A random UUID is the last resort. Ids
 * from ANDROID_ID or from the serial repeat on every call, while those with a random part change
 * each time.
 */
package app.live.util

import android.content.Context
import com.evrobex.mitebex.app.MiteBexApplication
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.util.UUID

/**
 * Stateless: every call works the id out again, and nothing is cached.
 */
object DeviceIdHelper {
    /** The device id from the app's context. */
    @JvmStatic
    fun getDeviceId(): String = getDeviceId(MiteBexApplication.getInstance())

    /**
     * <pre>
     * 优先由 ANDROID_ID 生成 UUID
     * 取不到时，用以下字段的长度拼出一串，再结合序列号生成 UUID
     * Build.BOARD
     * Build.BRAND
     * Build.CPU_ABI
     * Build.DEVICE
     * Build.DISPLAY
     * Build.HOST
     * Build.ID
     * Build.MANUFACTURER
     * Build.MODEL
     * Build.PRODUCT
     * Build.TAGS
     * Build.TYPE
     * Build.USER
     *
     * 序列号仅在 Android 9 及以下读取 Build.SERIAL / Build.getSerial()
     * 仍为空时随机生成一个 UUID
    </pre> *
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        // A null setting becomes empty text, so one emptiness check covers both cases.
        val ANDROID_ID: String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        var androidUUID: String? = null
        if (!TextUtils.isEmpty(ANDROID_ID) && ANDROID_ID != "") {
            //由 ANDROID_ID 生成固定的 UUID
            try {
                // nameUUIDFromBytes makes a version 3 UUID from an MD5 of the bytes, so the same
                // ANDROID_ID always gives the same id.
                androidUUID = UUID.nameUUIDFromBytes(ANDROID_ID.toByteArray(charset("utf8")))
                    .toString()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        var deviceUUID: String?
        kotlin.run {
            // The fallback runs only when no UUID was made from ANDROID_ID.
            if (TextUtils.isEmpty(androidUUID)) run {
                // "35" followed by the last digit of each of 13 field lengths. A MODEL of 12
                // characters adds 2, and the result is 15 digits long.
                var buildUUID =
                    StringBuilder("35")
                    .append(Build.BOARD.length % 10)
                    .append(Build.BRAND.length % 10)
                    .append((Build.CPU_ABI?.length ?: 0) % 10)
                    .append(Build.DEVICE.length % 10)
                    .append(Build.DISPLAY.length % 10)
                    .append(Build.HOST.length % 10)
                    .append(Build.ID.length % 10)
                    .append(Build.MANUFACTURER.length % 10)
                    .append(Build.MODEL.length % 10)
                    .append(Build.PRODUCT.length % 10)
                    .append(Build.TAGS.length % 10)
                    .append(Build.TYPE.length % 10)
                    .append(Build.USER.length % 10)
                    .toString()
                    var buildSerialNumber: String? = null
                // The serial is read only up to Android 9, API 28.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    try {
                        // From Android 8, Build.getSerial needs READ_PHONE_STATE and throws
                        // SecurityException without it, which sends control to the catch.
                        val serialNumber: String =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL
                        // The high and low halves are the hash codes of the fingerprint and the
                        // serial, each widened from Int to Long with its sign.
                        buildUUID = UUID(
                            buildUUID.hashCode().toLong(),
                            serialNumber.hashCode().toLong()
                        ).toString()
                        androidUUID = buildUUID
                        // Leaves the fallback lambda early, so the combination below is skipped
                        // because androidUUID is already set.
                        return@run
                    } catch (ignore: Exception) {
                        // A random part takes the serial's place, so this id differs on every
                        // call.
                        buildSerialNumber = StringBuilder("serial")
                            .append(UUID.randomUUID())
                            .toString()
                    }
                } else {
                    // Android 10 and later always take a random part here.
                    buildSerialNumber = StringBuilder("unknown")
                        .append(UUID.randomUUID())
                        .toString()
                }

                // buildSerialNumber is always set on this path, so the 0 fallback is never
                // reached.
                androidUUID = UUID(buildUUID.hashCode().toLong(), (buildSerialNumber?.hashCode() ?: 0).toLong())
                    .toString()
            }
           deviceUUID = androidUUID
        }
        if (TextUtils.isEmpty(deviceUUID)) {
            // 最后随机一个
            deviceUUID = UUID.randomUUID().toString()
        }
        // Safe to force, because the check above fills in an empty value.
        return deviceUUID!!
    }
}
