// Stand-in for Tencent MMKV (native key-value store): one persistent store per id, kept as a
// properties file in the app's files dir (files/mmkv/<id>). Crypt keys are taken and ignored.
package com.tencent.mmkv

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {
    private val values = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    private fun put(key: String, value: String?): Boolean = synchronized(this) {
        if (value == null) values.remove(key) else values.setProperty(key, value)
        // Each write rewrites the whole properties file on the calling thread, whereas real MMKV
        // appends to a memory-mapped file.
        file.outputStream().use { values.store(it, null) }
        true
    }

    private fun get(key: String): String? = synchronized(this) { values.getProperty(key) }

    fun encode(key: String, value: Boolean) = put(key, value.toString())
    fun encode(key: String, value: Int) = put(key, value.toString())
    fun encode(key: String, value: Long) = put(key, value.toString())
    fun encode(key: String, value: Float) = put(key, value.toString())
    fun encode(key: String, value: Double) = put(key, value.toString())
    fun encode(key: String, value: String?) = put(key, value)
    fun encode(key: String, value: ByteArray?) = put(key, value?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return put(key, null)
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return encode(key, parcel.marshall())
        } finally {
            parcel.recycle()
        }
    }

    @JvmOverloads fun decodeBool(key: String, defaultValue: Boolean = false) = get(key)?.toBoolean() ?: defaultValue
    @JvmOverloads fun decodeInt(key: String, defaultValue: Int = 0) = get(key)?.toIntOrNull() ?: defaultValue
    @JvmOverloads fun decodeLong(key: String, defaultValue: Long = 0L) = get(key)?.toLongOrNull() ?: defaultValue
    @JvmOverloads fun decodeString(key: String, defaultValue: String? = null) = get(key) ?: defaultValue
    fun getString(key: String, defaultValue: String?) = decodeString(key, defaultValue)
    fun decodeBytes(key: String): ByteArray? = get(key)?.let { Base64.decode(it, Base64.NO_WRAP) }

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        val bytes = decodeBytes(key) ?: return null
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            @Suppress("UNCHECKED_CAST")
            val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
            return creator.createFromParcel(parcel)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            parcel.recycle()
        }
    }

    fun containsKey(key: String) = get(key) != null
    fun remove(key: String): MMKV = apply { put(key, null) }

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        private var rootDir: File? = null
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv").apply { mkdirs() }
            synchronized(instances) {
                if (dir != rootDir) instances.clear()
                rootDir = dir
            }
            return dir.path
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String?, mode: Int, cryptKey: String?): MMKV = synchronized(instances) {
            val dir = rootDir ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            instances.getOrPut(mmapID!!) { MMKV(File(dir, mmapID)) }
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default", SINGLE_PROCESS_MODE, null)

        @JvmStatic
        fun defaultMMKV(mode: Int, cryptKey: String?): MMKV = mmkvWithID("mmkv.default", mode, cryptKey)
    }
}
