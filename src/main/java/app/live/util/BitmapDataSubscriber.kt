/*
 * Decodes an image delivered as a pooled byte buffer by a Fresco data source, scales it to a fixed
 * width and height, and passes it to a callback as a drawable. Fresco calls onNewResultImpl when a
 * result arrives and onFailureImpl when the request fails. Only a finished source is decoded, and
 * failures are only logged.
 */
package app.live.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import com.facebook.common.memory.PooledByteBuffer
import com.facebook.common.memory.PooledByteBufferInputStream
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import java.io.IOException

class BitmapDataSubscriber(
    private val width: Int,
    private val height: Int,
    private val context: Context,
    private val callback: (Drawable) -> Unit,
) : BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
        // Intermediate results are ignored, so only the final result is decoded.
        if (!dataSource.isFinished) {
            return
        }
        val resource = dataSource.result ?: return
        // A second reference is taken, and both it and the result are closed in finally. The
        // finally block also runs on the early return below when decoding gives null.
        val ref = resource.clone()
        try {
            val buffer = ref.get()
            val inputStream = PooledByteBufferInputStream(buffer)
            val bitmap = BitmapFactory.decodeStream(inputStream) ?: run {
                Log.e("ImageLoader", "decodeStream returned null")
                return
            }
            // Scaling ignores the source aspect ratio: a 400x300 image with width 100 and height
            // 100 becomes 100x100.
            val bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, true)
            val drawable = BitmapDrawable(context.resources, bitmap2)
            callback.invoke(drawable)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            resource.close()
            ref.close()
        }
    }

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<PooledByteBuffer>>) {
        val throwable = dataSource.failureCause
        if (null != throwable) {
            val errMsg = "onFailureImpl = $throwable"
            Log.e("ImageLoader", errMsg)
        }
    }
}
