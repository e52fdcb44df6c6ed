/*
 * On a successful update it shows a toast, writes the new signature into the session's user info
 * and saves it. It then marks the activity RESULT_OK and finishes it, and each activity call is
 * skipped when the activity is null.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.UserInfoBean

class SaveSignatureCallback(private val signature: String?,private val activity: EditSignatureActivity?, data: Class<BaseResult>) : ResultCallback<BaseResult>(data) {
    override fun handleData(response: BaseResult) {
        ToastUtils.showToast(2131821633)
        val userInfo: UserInfoBean? = UserSession.instance.getUserInfo()
        userInfo?.signature=signature
        UserSession.instance.let {
            it.saveUserInfo(it.getUserInfo())
        }
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
}
