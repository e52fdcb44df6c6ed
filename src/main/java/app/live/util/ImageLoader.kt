/*
 * Has Glide fetch an APNG image from a path into a local file, then builds an animated drawable
 * from it. The drawable is set on an ImageView on the main thread and then passed to an optional
 * action.
 */
package app.live.util

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.github.penfeizhou.animation.apng.APNGDrawable
import java.io.File

object ImageLoader {
	fun loadAndSetImage(imageView: ImageView, path: String, cornersRadius: Int?, action: ((APNGDrawable) -> Unit)?) {
		val file: File
		try {
			val futureTarget = Glide.with(imageView.context).asFile().load(path).submit(
					Target.SIZE_ORIGINAL,
					Target.SIZE_ORIGINAL
			);
			// get blocks until Glide has the file, so loadAndSetImage has to run off the main
			// thread. Any failure here or in decoding leaves the view unchanged and skips action.
			file = futureTarget.get()
		}catch (e:Exception){
			e.printStackTrace()
			return;
		}
		try {
			val drawable = APNGDrawable.fromFile(file.absolutePath)
			// When cornersRadius is non-null, its value becomes the drawable's loop limit.
			cornersRadius?.also {
				drawable.setLoopLimit(it)
			}
			Handler(Looper.getMainLooper()).post {
				applyDrawable(imageView, drawable, action)
			}
		}catch (e:Exception){
			e.printStackTrace()
		}

	}
	private fun applyDrawable(imageView: ImageView, drawable: APNGDrawable, action: ((APNGDrawable) -> Unit)?) {
		imageView.setImageDrawable(drawable)
		action?.invoke(drawable)
	}



}
