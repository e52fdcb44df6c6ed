/*
 * Binds hot-match rows: a sport icon, the competition name, team names and logos, and either the
 * live state with scores or the scheduled start time with dashes. Scores are colored by which side
 * leads. Team logos are set only when KeyAccessChecker.isAllowedCode5001() allows it, and they are
 * requested with a 54x54 thumbnail suffix.
 */
package app.live.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HotGameBean
import app.live.util.KeyAccessChecker
import java.text.SimpleDateFormat

/**
 * A null list gives the adapter null data, and null entries are dropped. For example, [a, null, b]
 * shows two rows.
 */
class HotGameAdapter @JvmOverloads constructor(list: List<HotGameBean?>? = null) : BaseQuickAdapter<HotGameBean, BaseViewHolder>(R.layout.item_hot_game, list?.filterNotNull()?.toMutableList()) {

    /**
     * Each SimpleDateFormat here is built from a pattern alone, so it uses the device's default
     * locale and time zone.
     */
    val hourMinuteFormat = SimpleDateFormat("HH:mm")

    val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    val monthDayFormat = SimpleDateFormat("MM-dd")

    override fun convert(holder: BaseViewHolder, item: HotGameBean) {
        val gameType = holder.getView<ImageView>(R.id.iv_game_type)
        val competitionName = holder.getView<TextView>(R.id.tv_competition_name)
        val gameState = holder.getView<TextView>(R.id.tv_state)
        val attentionMark = holder.getView<ImageView>(R.id.iv_attention_mark)
        val startTime = holder.getView<TextView>(R.id.tv_start_time)
        val homeTeamLogo = holder.getView<SimpleDraweeView>(R.id.sdv_home_team)
        val homeTeamScore = holder.getView<TextView>(R.id.tv_score_home_team)
        val homeTeamName = holder.getView<TextView>(R.id.tv_name_home_team)
        val guestTeamLogo = holder.getView<SimpleDraweeView>(R.id.sdv_guest_team)
        val guestTeamScore = holder.getView<TextView>(R.id.tv_score_guest_team)
        val guestTeamName = holder.getView<TextView>(R.id.tv_name_guest_team)
        // game type 2 is basketball
        if (item.game_type == 2) {
            gameType.setImageResource(R.mipmap.ic_game_type_basketball)
        } else {
            gameType.setImageResource(R.mipmap.ic_game_type_football)
        }
        competitionName?.setText(item.suitableUnionName)
        // isGoing chooses between the live layout (state and scores) and the scheduled layout
        // (start time and dashes).
        val living = item.isGoing
        if (living) {
            startTime?.visibility = View.GONE
            attentionMark?.visibility = View.VISIBLE
            gameState?.visibility = View.VISIBLE
            // An empty state_str falls back to the gaming string resource.
            gameState?.text = if (TextUtils.isEmpty(item.state_str)) context.getString(R.string.gaming) else item.state_str
        } else {
            startTime?.visibility = View.VISIBLE
            attentionMark?.visibility = View.GONE
            gameState?.visibility = View.GONE
            if (startTime != null) {
                // gtime is in seconds and must be non-null, because the !! sits outside the try.
                // For example, 90 becomes 90000 ms.
                val start = item.gtime!!.toLong() * 1000
                var strDateTime = ""
                try {
                    val time = hourMinuteFormat.format(start)
                    // Produces "MM-dd HH:mm". If formatting throws, the view shows an empty
                    // string.
                    strDateTime = monthDayFormat.format(start) + " " + time
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                startTime.text = strDateTime
            }
        }
        // When access is not allowed, no image is set, so a recycled logo view keeps its previous
        // picture.
        if (KeyAccessChecker.isAllowedCode5001()) {
            val uri = item.home_team_logo
            var w: Int? = 54
            var h: Int? = 54
            // w and h are always 54, so any non-null uri takes the thumbnail branch. For example,
            // "logo.png" becomes "logo.png?imageMogr2/thumbnail/54x54". A null uri is passed to
            // setImageURI as is.
            if (uri != null && w != null && h != null && w > 0 && h > 0) {
                val url = uri + "?imageMogr2/thumbnail/" + w + 'x' + h
                homeTeamLogo.setImageURI(url)
            } else {
                homeTeamLogo.setImageURI(uri)
            }
        }
        homeTeamName.text = item.suitableHomeTeamName
        if (KeyAccessChecker.isAllowedCode5001()) {
            val uri = item.away_team_logo
            var w: Int? = 54
            var h: Int? = 54
            if (uri != null && w != null && h != null && w > 0 && h > 0) {
                val url = uri + "?imageMogr2/thumbnail/" + w + 'x' + h
                guestTeamLogo.setImageURI(url)
            } else {
                guestTeamLogo.setImageURI(uri)
            }
        }
        guestTeamName.text = item.suitableAwayTeamName
        // Equal scores are both shown in dark gray. Otherwise the leader gets main_color and the
        // other dark gray; for example, at 2 to 1 the home score gets main_color.
        if (living) {
            homeTeamScore.text = item.home_score.toString()
            guestTeamScore.text = item.away_score.toString()
            if (item.home_score == item.away_score) {
                val textColor = context.resources.getColor(R.color.dark_gray)
                homeTeamScore.setTextColor(textColor)
                guestTeamScore.setTextColor(textColor)
            } else {
                val aliveColor = context.resources.getColor(R.color.main_color)
                val outColor = context.resources.getColor(R.color.dark_gray)
                if (item.home_score > item.away_score) {
                    homeTeamScore.setTextColor(aliveColor)
                    guestTeamScore.setTextColor(outColor)
                } else {
                    guestTeamScore.setTextColor(aliveColor)
                    homeTeamScore.setTextColor(outColor)
                }
            }
        } else {
            // Scheduled matches show "-" for both scores in the secondary item color.
            homeTeamScore.text = "-"
            guestTeamScore.text = "-"
            homeTeamScore.setTextColor(context.resources.getColor(R.color.item_secondary_color))
            guestTeamScore.setTextColor(context.resources.getColor(R.color.item_secondary_color))
        }
    }
}
