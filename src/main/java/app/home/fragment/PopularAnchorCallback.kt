/*
 * Controls the home page's most-popular-anchor card from a request result. Non-null data shows the
 * card with the avatar and nickname, wires a click that opens the live room, and calls the page's
 * expandLiveAnchor. Null data or an error hides the card and clears the page's liveAnchorShown
 * flag, so that flag stays consistent with the card's visibility.
 */
package app.home.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.MostPopularOnlineAnchorResult
import com.evrobex.mitebex.model.SimpleAnchorInfoBean
import app.live.util.ResultCallback

/**
 * 最受欢迎主播请求回调。
 */
class PopularAnchorCallback(
    private val page: FirstHomePagerFragment,
    resultClass: Class<MostPopularOnlineAnchorResult>
) : ResultCallback<MostPopularOnlineAnchorResult>(resultClass) {

    override fun showErrorToast(code: Int?, message: String?) {
        super.showErrorToast(code, message)
        page.findViewCached<ConstraintLayout>(R.id.clLiveAnchor)?.visibility = View.GONE
        // The flag is cleared alongside the hide so the page does not treat a hidden card as
        // shown.
        page.liveAnchorShown = false
    }

    override fun bindResult(response: MostPopularOnlineAnchorResult) {
        val data = response.data
        if (data != null) {
            page.findViewCached<ConstraintLayout>(R.id.clLiveAnchor)?.visibility = View.VISIBLE
            page.findViewCached<SimpleDraweeView>(R.id.sdvLiveAnchorAvatar)?.setImageURI(data.avatar)
            page.findViewCached<TextView>(R.id.tvLiveAnchorName)?.text = data.nickName
            page.findViewCached<ConstraintLayout>(R.id.clLiveAnchor)?.setOnClickListener { view ->
                openLiveDetail(page, data, view)
            }
            // Expanding runs after visibility and content are set, so the card is filled before it
            // expands.
            page.expandLiveAnchor()
        } else {
            page.findViewCached<ConstraintLayout>(R.id.clLiveAnchor)?.visibility = View.GONE
            page.liveAnchorShown = false
        }
    }

    companion object {
        fun openLiveDetail(page: FirstHomePagerFragment, bean: SimpleAnchorInfoBean, view: View) {
            // Any exception while building the intent or starting the activity is printed and
            // swallowed, so the click then does nothing.
            try {
                val intent = Intent(page.context, LiveDetailActivity::class.java)
                // The room id is passed as a Long under "room_id_key".
                intent.putExtra("room_id_key", bean.roomId.toLong())
                page.context?.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
