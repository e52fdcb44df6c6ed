/*
 * Shows a share dialog whose content is a ShareBean that newInstance stores in the fragment
 * arguments under SHARE_BEAN_KEY and getShareBean reads back. onClick picks an action by view id:
 * WeChat chat or Moments through shareToWeChat, QQ through the Tencent SDK, copying targetUrl to
 * the clipboard, or saving the bean's bitmap to the media store, and then dismisses the dialog.
 * Image shares first write the bitmap as a JPEG under the app's external files directory in
 * share_images. Web shares to WeChat load a 100x100 thumbnail with Glide on a background thread,
 * post it back to the main thread, and pass it to sendMessage, which turns it into PNG bytes
 * through bitmapToBytes. wxApi is shared state: shareToWeChat sets it, and sendMessage reads it
 * later.
 */
package com.evrobex.mitebex.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.scale

import com.bumptech.glide.Glide
import com.lzy.okgo.cache.CacheMode
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.evrobex.mitebex.R
import com.evrobex.mitebex.app.MiteBexApplication
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.utils.DomainManager

import app.ui.dialog.BaseDialogFragment
import app.ui.dialog.TencentShareListener
import app.live.util.LiveApi
import app.live.util.ToastHelper
import app.live.util.ToastUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable

open class ShareDialogFragment : BaseDialogFragment(), View.OnClickListener {

    class ShareBean : Serializable {
        var title: String? = null
        var targetUrl: String? = null
        var imageUrl: String? = null
        var summary: String? = null
        // type=0 网页分享, type=1 图片分享
        var type: Int = 0
        @Transient var bitmap: Bitmap? = null

        companion object {
            /**
             * type stays 0, so beans built here are web shares.
             */
            fun create(title: String, targetUrl: String, summary: String, imageUrl: String?): ShareBean {
                return ShareBean().apply {
                    this.title = title
                    this.targetUrl = targetUrl
                    this.imageUrl = imageUrl
                    this.summary = summary
                }
            }

            /**
             * Builds default web-share content from DomainManager's download and logo URLs and the
             * app_name string, with type left at 0.
             */
            fun createDefault(): ShareBean {
                return ShareBean().apply {
                    targetUrl = DomainManager.downloadUrl
                    val appName = MiteBexApplication.getInstance().getString(R.string.app_name)
                    title = "${appName}是专业体育赛事直播平台"
                    summary = "提供免费高清英超,NBA,欧洲杯,西甲,中超,德甲等比赛直播"
                    imageUrl = DomainManager.logoUrl
                }
            }
        }
    }

    val logTag = "ShareTag"
    /**
     * Each shareToWeChat call replaces this. sendMessage reads it, possibly later from the Glide
     * callback, and it stays null until the first WeChat share.
     */
    var wxApi: IWXAPI? = null

    /**
     * Subclasses may override this. It returns null when there are no arguments or the stored
     * value is not a ShareBean, and onClick then does nothing.
     */
    open fun getShareBean(): ShareBean? =
        arguments?.getSerializable(SHARE_BEAN_KEY) as? ShareBean

    override fun getLayoutId(): Int {
        return R.layout.layout_share_dialog
    }

    /**
     * Views are found with safe calls, so a layout missing one of these ids just leaves that
     * action unwired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tvShareSave)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvShareCopy)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvShareWechat)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvShareQQ)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvShareWeibo)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvShareWechatMoments)?.setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // With no bean the click returns before dismiss(), so the dialog stays open.
        val bean = getShareBean() ?: return
        when (v?.id) {
            R.id.tvShareWechat -> {
                shareToWeChat(0, bean)
                Log.i(logTag, "点击微信")
            }
            R.id.tvShareWechatMoments -> {
                shareToWeChat(1, bean)
                Log.i(logTag, "点击朋友圈")
            }
            R.id.tvShareQQ -> {
                var tencent: Tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
                var params: Bundle = Bundle()

                // For type 1 the bitmap is written to a file and shared by local path with
                // req_type 5. If the bitmap is null or the write fails, params stay empty when
                // shareToQQ is called.
                if (bean.type == 1) {
                    if (bean.bitmap != null) {
                        val fileName = "shared" + System.currentTimeMillis() + ".jpg"
                        val path: String? = convertBitmapToFile(context, fileName, bean.bitmap)
                        if (path != null) {
                            params.putString("imageLocalUrl", path)
                            params.putString("appName", getString(R.string.app_name))
                            params.putInt("req_type", 5)
                        }
                    }
                } else {
                    // Web share: req_type 1 with title, summary, link, image URL and app name.
                    params.putInt("req_type", 1);
                    params.putString("title", bean.title);
                    params.putString("summary", bean.summary);
                    params.putString("targetUrl", bean.targetUrl);
                    params.putString("imageUrl", bean.imageUrl);
                    params.putString("appName", getString(R.string.app_name));
                }
                // The cast requires the fragment's context to be an Activity; a null or
                // non-Activity context throws here.
                tencent.shareToQQ(context as Activity, params, TencentShareListener(this))
                Log.i(logTag, "点击QQ")
            }
            R.id.tvShareWeibo -> {
                Log.i(logTag, "点击微博")
            }
            R.id.tvShareCopy -> {
                val targetUrl = bean.targetUrl
                // A null or blank link shows pf_share_fail instead of copying.
                if (targetUrl.isNullOrBlank()) {
                    ToastUtils.showToast(R.string.pf_share_fail)
                } else {
                    val clipboard = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
                    val clip = ClipData.newPlainText(getString(R.string.share), targetUrl)
                    clipboard?.setPrimaryClip(clip)
                    ToastUtils.showToast(R.string.has_copied)
                }
            }
            R.id.tvShareSave -> {
                // Saving only acts on type-1 beans that hold a bitmap; any other bean just
                // dismisses.
                if (bean.type == 1 && bean.bitmap != null) {
                    val fileName = "shared" + System.currentTimeMillis() + ".jpg"
                    val path = convertBitmapToFile(context, fileName, bean.bitmap)
                    if (path != null) {
                        //保存图片
                        val file = File(path)
                        val context = requireContext()
                        val handler = Handler(Looper.getMainLooper())
                        // insertImage returns null on failure, which maps to the failure toast.
                        // Toasts are posted to the main looper.
                        try {
                            val inserted = MediaStore.Images.Media.insertImage(
                                    context.contentResolver,
                                    file.absolutePath, fileName, null
                            )
                            handler.post { if (inserted != null) ToastHelper.showSaveSuccess() else ToastHelper.showSaveFailure() }
                        } catch (e: Exception) {
                            handler.post { ToastHelper.showSaveFailure() }
                            e.printStackTrace()
                        }
                        // The scan broadcast is sent whether or not the insert succeeded, and it
                        // points at the JPEG in share_images.
                        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))
                    }
                }
            }
        }
        dismiss()
    }

    //****************************************************** 图片分享 ******************************************************
    private fun convertBitmapToFile(context: Context?, name: String, bitmap: Bitmap?): String? {
        // Returns the absolute path of the written JPEG, or null when the bitmap is null or any
        // step throws. With a null context the directory string starts with "null", which is a
        // relative path.
        val shareUrl: String? = bitmap?.let { it ->
            return@let try {
                var sdcardPath = context?.getExternalFilesDir(null)?.absolutePath + "/share_images/"
                val dirFile = File(sdcardPath)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                val file = File(dirFile.path, name)
                // An existing file with the same name is replaced.
                if (file.exists()) {
                    file.delete()
                }
                // Writes JPEG at quality 90; use closes the stream even if compress throws.
                FileOutputStream(file).use { outputStream ->
                    it.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                    outputStream.flush()
                }
                return@let file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                return@let null
            }

        }
        return shareUrl
    }

    /**
     * scene is the WeChat scene: onClick passes 0 for chat and 1 for Moments. The client is created
     * and registered again on every call.
     */
    fun shareToWeChat(scene: Int, bean: ShareBean) {

        val wxAppId = if ("Official" == "JieQiu") {
            "YOUR_INNER_WECHAT_APP_ID"
        } else {
            "YOUR_WECHAT_APP_ID"
        }
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true)
        wxApi?.registerApp(wxAppId)

        if (bean.type == 1) {
            // Image branch: a null bitmap sends nothing. The JPEG is written to share_images the
            // same way convertBitmapToFile does it.
            bean.bitmap?.let { it ->
                val imgObj = WXImageObject()
                val fileName = "shared" + System.currentTimeMillis() + ".jpg"
                val filePath: String? = try {

                    var sdcardPath = context?.getExternalFilesDir(null)?.absolutePath + "/share_images/"
                    val dirFile = File(sdcardPath)
                    if (!dirFile.exists()) {
                        dirFile.mkdirs()
                    }
                    val file = File(dirFile.path, fileName)
                    if (file.exists()) {
                        file.delete()
                    }
                    FileOutputStream(file).use { outputStream ->
                        it.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                        outputStream.flush()
                    }
                    file.absolutePath
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Without a client, supportApi is 0. A content URI is used only when the reported
                // API level reaches the threshold, the device runs SDK 24 or later, and the file
                // was written. Otherwise the plain path is used, which is null if the write
                // failed.
                val supportApi = wxApi?.wxAppSupportAPI ?: 0
                //判断微信版本是否支持
                if (supportApi >= 0x27000D00 && Build.VERSION.SDK_INT >= 24 && filePath != null) {
                    var file = File(filePath)
                    var context = requireContext()
                    var contentUri = if (file.exists()) {
                        // The authority is packageName + ".fileprovider". FileProvider throws if
                        // no provider with that authority covers this file. Read permission is
                        // granted to the WeChat package for this URI.
                        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file).also { uri ->
                            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    } else {
                        null
                    }
                    imgObj.imagePath = contentUri?.toString()
                } else {
                    imgObj.imagePath = filePath
                }
                val msg = WXMediaMessage().apply {
                    mediaObject = imgObj
                    //设置缩略图
                    val thumbBmp: Bitmap = Bitmap.createScaledBitmap(it, 100, 100, true)
                    it.recycle()
                    thumbData = bitmapToBytes(thumbBmp, true)
                }
                val req = SendMessageToWX.Req().apply {
                    // The transaction id is "img" followed by System.currentTimeMillis().
                    transaction = buildTransaction("img")
                    message = msg
                    this.scene = scene
                }
                wxApi?.sendReq(req)
            }
        } else {
            // Web branch: the link, title and summary go into a WXMediaMessage, and the thumbnail
            // is attached afterwards in sendMessage.
            val webpage: WXWebpageObject = WXWebpageObject().apply {
                webpageUrl = bean.targetUrl
            }

            var msg = WXMediaMessage(webpage).apply {
                title = bean.title
                description = bean.summary
            }

            // The launcher-icon thumbnail is the fallback used when imageUrl is empty, the context
            // is null, or the load fails.
            var thumbBmp: Bitmap = loadThumbnail(R.mipmap.ic_launcher)
            if (context != null && !TextUtils.isEmpty(bean.imageUrl)) {
                val shareImageUrl = bean.imageUrl!!
                // Runs on the main thread after loadBitmapAsync posts it. The loaded bitmap is
                // copied so that the recycle inside bitmapToBytes hits the copy rather than the
                // bitmap Glide returned.
                val shareWithThumb: (icon: Bitmap?) -> Unit = { it: Bitmap? ->
                    if (it != null) {
                        sendMessage(msg, scene, it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) ?: thumbBmp)
                    } else {
                        sendMessage(msg, scene, thumbBmp)
                    }

                }
                // The Glide load blocks, so it runs on a new Thread. sendMessage happens later,
                // after onClick has already called dismiss().
                context?.let { ctx ->
                    Thread { loadBitmapAsync(ctx, shareImageUrl, shareWithThumb) }.start()
                }
            } else {
                sendMessage(msg, scene, thumbBmp)
            }
        }

    }

    /**
     * Asks for the share URL with clientType 1. With FIRST_CACHE_THEN_REQUEST, a cached value and
     * then a network value may both arrive, so the callback can run more than once.
     */
    fun fetchShareUrl(callback: (url: String?) -> Unit) {
        LiveApi.requestCached(context, "live-api/v2.3.0/configuration/getShareUrl", linkedMapOf("clientType" to "1"), CacheMode.FIRST_CACHE_THEN_REQUEST, ShareResultCallback(callback, StringDataResult::class.java))
    }

    /**
     * Compresses bmp into thumbData and recycles it, then sends with whatever wxApi the last
     * shareToWeChat call set.
     */
    fun sendMessage(msg: WXMediaMessage, scene: Int, bmp: Bitmap) {
        msg.thumbData = bitmapToBytes(bmp, true)
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            this.scene = scene
        }
        wxApi?.sendReq(req)
    }

    /**
     * Must run off the main thread, because future.get() blocks until Glide finishes the 100x100
     * load. On success or on any exception, the result is posted to the main looper, with null
     * meaning failure.
     */
    private fun loadBitmapAsync(context: Context, imgUrl: String, callback: (Bitmap?) -> Unit) {
        try {
            val future = Glide.with(context)
                    .asBitmap()
                    .load(imgUrl)
                    .submit(100, 100)

            val bitmap = future.get()
            Handler(Looper.getMainLooper()).post {
                callback(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Handler(Looper.getMainLooper()).post {
                callback(null)
            }
        }
    }

    /**
     * Decodes the resource, scales it to 100x100 and recycles the source. resources needs the
     * fragment to be attached.
     */
    fun loadThumbnail(resource: Int): Bitmap {
        //设置缩略图
        val originBitmap = BitmapFactory.decodeResource(resources, resource)
        val thumbBmp = originBitmap.scale(100, 100)
        originBitmap.recycle()
        return thumbBmp
    }

    /**
     * A null type gives only the millis string; otherwise the type is prefixed, as in "webpage"
     * plus the millis.
     */
    fun buildTransaction(type: String?): String? {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * Encodes PNG at quality 100. A bitmap that is already recycled is replaced by the launcher
     * thumbnail, which is always recycled afterwards. needRecycle applies only to a live input. If
     * compress throws, whatever bytes were written, possibly none, are returned.
     */
    fun bitmapToBytes(bitmap: Bitmap, needRecycle: Boolean): ByteArray? {
        val output = ByteArrayOutputStream()
        try {
            if (bitmap.isRecycled) {
                Log.i(logTag, "bmp isRecycled")
                val defBmp = loadThumbnail(R.mipmap.ic_launcher)
                defBmp.compress(Bitmap.CompressFormat.PNG, 100, output)
                defBmp.recycle()
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                if (needRecycle) {
                    bitmap.recycle()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val bytes = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }

    companion object {
        private val SHARE_BEAN_KEY = "share_bean_key"

        /**
         * A null bean leaves arguments unset, so getShareBean returns null and every click returns
         * without acting.
         */
        fun newInstance(bean: ShareBean?): ShareDialogFragment {
            val dialog = ShareDialogFragment()
            bean?.let {
                val args = Bundle()
                val b = if ("Official" == "Baidu3" || "Official" == "Baidu4") {
                    ShareBean.createDefault()
                } else {
                    it
                }
                args.putSerializable(SHARE_BEAN_KEY, b)
                dialog.arguments = args
            }
            return dialog
        }
    }
}
