/*
 * Receives the rooms that broadcast a match and then shows the share-match dialog. onSuccess keeps
 * the first room of the first group in the roomInfo reference, which the caller passes in, and
 * onFinish reads it back to build the dialog. If no room was set, the anchor's picture and name
 * stay null.
 */
package app.anchor.detail

import android.os.Bundle
import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.dialog.ShareMatchDialogFragment
import com.evrobex.mitebex.model.RoomInfoBean
import com.evrobex.mitebex.model.RoomInfoByMatchIdResult
import app.live.util.ResultCallback
import kotlin.jvm.internal.Ref

/** The rooms that show the match (webGetRoomInfoByMatchId): the match card is shared with the first room's anchor. */
class ShareMatchCallback(
    private val roomInfo: Ref.ObjectRef<RoomInfoBean>,
    private val activity: CompetitionDetailsActivity,
    clazz: Class<RoomInfoByMatchIdResult>
) : ResultCallback<RoomInfoByMatchIdResult>(clazz) {

    override fun onSuccess(response: RoomInfoByMatchIdResult) {
        // Each firstOrNull gives null when data, its first group or that group's rooms are null or
        // empty, so element ends up null rather than failing.
        roomInfo.element = response.data?.firstOrNull()?.rooms?.firstOrNull()
    }

    override fun onFinish() {
        activity.hideLoading()
        val ball = activity.ballInfo
        val room = roomInfo.element
        // League and team names are lists, and only their first entries are shared. getOrNull(0)
        // gives null for an empty list.
        val bean = ShareMatchDialogFragment.ShareMatchBean(
            room?.user_img, room?.nickname, ball?.league_logo, ball?.union_name?.getOrNull(0), ball?.gtime,
            ball?.home_team_logo, ball?.home_team_name?.getOrNull(0), ball?.away_team_logo, ball?.away_team_name?.getOrNull(0)
        )
        val dialog = ShareMatchDialogFragment()
        // The bean reaches the dialog through its fragment arguments under "share_param".
        dialog.arguments = Bundle().apply { putSerializable("share_param", bean) }
        dialog.show(activity.supportFragmentManager, "share_fragment")
    }
}
