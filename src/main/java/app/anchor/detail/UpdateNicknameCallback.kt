/*
 * After the nickname update succeeds, marks the result as OK, writes the new nickname into the
 * cached user info, saves it and closes the screen.
 */
package app.anchor.detail

import android.app.Activity
import app.live.util.UserSession
import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.SetUserInfoActivity
import com.evrobex.mitebex.model.BaseResult

class UpdateNicknameCallback(private val activity: SetUserInfoActivity, private val nickname: String,
                             clazz: Class<BaseResult>) : ResultCallback<BaseResult>(clazz) {

    override fun onSuccess(response: BaseResult) {
        activity.setResult(Activity.RESULT_OK)
        val userInfo = UserSession.instance.getUserInfo()
        // When no user info is cached, the nickname is not applied and saveUserInfo receives null.
        userInfo?.nickname = nickname
        val session = UserSession.instance
        session.saveUserInfo(session.getUserInfo())
        activity.finish()
    }
}
