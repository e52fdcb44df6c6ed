/*
 * Applies the lucky-draw status to the live chat fragment: luckDrawEnabled is true only when data
 * is exactly the string "true". The icon's visibility changes only in that case or on error, which
 * hides it.
 */
package app.home.fragment

import android.view.View
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.evrobex.mitebex.model.StringDataResult
import kotlinx.android.synthetic.main.fragment_live_chat.*

class LuckDrawStatusCallback(private val liveRoom: LiveChatFragment, resultClass: Class<StringDataResult>) : ResultCallback<StringDataResult>(resultClass) {

    override fun handleData(response: StringDataResult) {
        liveRoom.luckDrawEnabled = (response.data == "true")
        if (response.data == "true") {
            val room = liveRoom.anchor
            // The uids are compared as strings, so the icon shows only when the anchor is the
            // logged-in user.
            if (room?.uid.toString() == UserSession.instance.getUserInfo()?.uid.toString()) {
                liveRoom.ivLuckDraw.visibility = View.VISIBLE
            } else {
                liveRoom.ivLuckDraw.visibility = View.GONE
            }
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        liveRoom.ivLuckDraw.visibility = View.GONE
    }
}
