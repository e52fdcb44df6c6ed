/*
 * Handles the media picker result on the profile screen. It takes the first picked item and
 * chooses a file path by falling back from the compressed path to the cut, real and plain paths.
 * It shows that file at once in the avatar view, then uploads it through LiveApi.updateUserInfo
 * with an AvatarUploadCallback. A null or empty result and a cancel both do nothing, so the old
 * avatar stays.
 */
package app.anchor.detail

import android.net.Uri
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MyInfoActivity
import com.evrobex.mitebex.model.StringDataResult
import app.live.util.LiveApi
import java.io.File

class AvatarPickCallback(private val activity: MyInfoActivity) : OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: List<LocalMedia>?) {
        // 结果回调
        if (result?.isEmpty() == false) {
            // 依次取压缩、裁剪、真实、原始路径
            val response = result!![0]
            var avatar = response.compressPath
            if (avatar == null) {
                avatar = response.cutPath
                if (avatar == null) {
                    avatar = response.realPath
                    if (avatar == null) {
                        avatar = response.path
                    }
                }
            }

            // 直接显示图片
            val uri = Uri.Builder().scheme("file").path(avatar).build()
            // The view is set before the upload starts, so the new picture shows even if the
            // upload later fails.
            activity.findViewById<SimpleDraweeView>(R.id.sdvUserAvatar)?.setImageURI(uri, null)

            // 上传图片
            LiveApi.updateUserInfo(
                activity,
                null,
                null,
                null,
                null,
                File(avatar),
                AvatarUploadCallback(StringDataResult::class.java)
            )
        }
    }

    override fun onCancel() {
        // 取消
    }
}
