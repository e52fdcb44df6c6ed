/*
 * Handles a successful avatar upload: it shows a success toast, stores the returned string data as
 * the cached user's user_img, and saves the user info back through UserSession.
 */
package app.anchor.detail

import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.StringDataResult
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession

class AvatarUploadCallback(clazz: Class<StringDataResult>) : ResultCallback<StringDataResult>(clazz) {
    override fun handleData(result: StringDataResult) {
        ToastUtils.showToast(R.string.head_modify_succeed)
        UserSession.instance.getUserInfo()?.let {
            it.user_img = result.data
        }
        UserSession.instance.saveUserInfo(UserSession.instance.getUserInfo())
    }
}
