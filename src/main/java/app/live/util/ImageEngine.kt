package app.live.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/** The picture selector's image loader (through Glide), and the shared Glide options for player logos. */
class ImageEngine private constructor() : com.luck.picture.lib.engine.ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        Glide.with(context).load(url).into(imageView)
    }

    /** A remote image with a placeholder shown while it loads. */
    fun loadImage(context: Context, url: String?, imageView: ImageView, placeholderRes: Int) {
        Glide.with(context).load(url).placeholder(placeholderRes).into(imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    companion object {
        private val engine by lazy { ImageEngine() }

        /** Built once on first use by InjuredPlayerAdapter. */
        var playerOptions: RequestOptions? = null

        @JvmStatic
        fun getInstance(): ImageEngine = engine
    }
}
