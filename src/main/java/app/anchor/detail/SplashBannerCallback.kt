/*
 * Caches the splash banner configuration in MMKV and prefetches the images of certain banners to
 * the Fresco disk cache, with the splash activity as caller context.
 */
package app.anchor.detail

import android.net.Uri
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.activity.SplashActivity
import com.evrobex.mitebex.model.BannerResult
import com.facebook.common.internal.Preconditions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import app.live.util.ResultCallback

class SplashBannerCallback(
    private val activity: SplashActivity,
    clazz: Class<BannerResult>
) : ResultCallback<BannerResult>(clazz) {

    /**
     * A null response is dropped here instead of reaching onSuccess, whose parameter is non-null.
     */
    override fun onResult(response: BannerResult?) {
        if (response != null) {
            onSuccess(response)
        }
    }

    override fun onSuccess(response: BannerResult) {
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
        mmkv.encode("BANNER_CONFIG_RESULT_BEAN", response)
        response.data?.forEach {
            // Only banners with locationId 4 or 5 are prefetched; the others are stored but not
            // downloaded.
            if (it.locationId == 4 || it.locationId == 5) {
                // The try sits inside the loop, so a failure for one banner is printed and the
                // remaining banners are still prefetched.
                try {
                    val uri = it.imageUrl?.let { url -> Uri.parse(url) }
                    val factory = ImagePipelineFactory.getInstance()
                    Preconditions.checkNotNull(factory, "ImagePipelineFactory was not initialized!")
                    // The image pipeline is created on first use
                    factory.imagePipeline.prefetchToDiskCache(ImageRequestBuilder.newBuilderWithSource(uri).build(), activity)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
