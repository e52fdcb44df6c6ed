// Stand-in for SVGAPlayer 2.x SVGAParser. It reads the SVGA 1.x container (a zip whose
// movie.spec JSON gives the movie's fps and frame count) on a worker thread and reports on the
// main thread; anything else is a parse error. The sprites themselves aren't rendered (see
// SVGAImageView).
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.InputStream
import java.net.URL
import java.util.zip.ZipInputStream

class SVGAParser(context: Context?) {
    private val context = context?.applicationContext
    private val handler = Handler(Looper.getMainLooper())

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion?) = decode(callback) { context!!.assets.open(name) }

    fun decodeFromURL(url: URL, callback: ParseCompletion?) = decode(callback) { url.openStream() }

    private fun decode(callback: ParseCompletion?, open: () -> InputStream) {
        Thread {
            val entity = try {
                ZipInputStream(open()).use { zip -> read(zip) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            handler.post { if (entity != null) callback?.onComplete(entity) else callback?.onError() }
        }.start()
    }

    private fun read(zip: ZipInputStream): SVGAVideoEntity? {
        while (true) {
            val entry = zip.nextEntry ?: return null
            if (entry.name == "movie.spec") {
                val movie = JSONObject(zip.readBytes().toString(Charsets.UTF_8)).getJSONObject("movie")
                return SVGAVideoEntity(movie.getInt("fps"), movie.getInt("frames"))
            }
        }
    }
}
