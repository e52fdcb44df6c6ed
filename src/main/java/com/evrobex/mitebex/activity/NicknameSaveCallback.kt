/*
 * On a successful update, shows a success toast, writes the new nickname into the cached session
 * user and saves it, then returns RESULT_OK to the caller and closes EditNicknameActivity.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult

class NicknameSaveCallback(
    private val nickname: String,
    private val activity: EditNicknameActivity,
    resultClass: Class<BaseResult>
) : ResultCallback<BaseResult>(resultClass) {

    override fun handleData(response: BaseResult) {
        ToastUtils.showToast(R.string.modify_succ)
        // The assignment is skipped when there is no cached user info.
        UserSession.instance.getUserInfo()?.nickname = nickname
        UserSession.instance.let { it.saveUserInfo(it.getUserInfo()) }
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

}
