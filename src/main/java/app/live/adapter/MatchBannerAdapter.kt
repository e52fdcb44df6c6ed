/*
 * Feeds match entries into a banner carousel: onCreateHolder inflates a full-size
 * item_match_banner page, and onBindView fills in the league, kickoff time, status and both teams.
 * The status label, background, live animation, text color and click handling each depend on
 * whether matchState is 0. Only matches with matchState 0 get a click, which opens
 * CompetitionDetailsActivity with the match's id and type.
 */
package app.live.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.model.AnchorMatchBannerBeanItem
import com.youth.banner.adapter.BannerAdapter
import java.text.SimpleDateFormat
import java.util.Date

class MatchBannerAdapter(
    private val mCxt: Context,
    data: MutableList<AnchorMatchBannerBeanItem>?
) : BannerAdapter<AnchorMatchBannerBeanItem, MatchBannerAdapter.MatchBannerHolder>(data) {

    /**
     * Kickoff format, e.g. 03-15 20:30, using the device's default locale and time zone.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm")

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): MatchBannerHolder {
        val view = View.inflate(mCxt, R.layout.item_match_banner, null)
        // Params are set by hand because View.inflate with a null parent leaves the root without
        // layout params; MATCH_PARENT lets each page fill the banner.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return MatchBannerHolder(view)
    }

    override fun onBindView(holder: MatchBannerHolder?, item: AnchorMatchBannerBeanItem, position: Int, size: Int) {
        // gtime is in seconds and is multiplied by 1000 for Date; a null gtime throws here and the
        // bind stops.
        val matchDate = Date(item.gtime!! * 1000L)
        val matchDateDes = dateFormat.format(matchDate)

        // 赛事信息
        val info = "${item.leagueChs} $matchDateDes"
        holder?.infoView?.text = info

        // matchState 0 reads 未开; otherwise a room with status 1 reads 直播中, and anything else,
        // including a null matchState, reads 比赛中.
        if (item.matchState != null && item.matchState == 0) {
            holder?.statusView?.text = "未开"
        } else if (item.room?.status == 1){
            holder?.statusView?.text = "直播中"
        } else {
            holder?.statusView?.text = "比赛中"
        }

        // Only not-started matches get the themed background; the others get null, so a recycled
        // page does not keep an earlier item's background.
        holder?.statusView?.background = if (item.matchState != null && item.matchState == 0) {
            mCxt.getDrawable(R.drawable.theme_solid_corner2_paint_color)
        } else {
            null
        }

        holder?.liveAnimation?.visibility = if (item.matchState != null && item.matchState == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Grey text for not-started matches, red for all the others.
        val color = if (item.matchState != null && item.matchState == 0) {
            "#999999"
        } else {
            "#EE0010"
        }

        holder?.statusView?.setTextColor(Color.parseColor(color))

        // 主队信息
        holder?.homeNameView?.text = item.homeChs
        holder?.homeLogoView?.setImageURI(item.homeLogo)

        // 客队信息
        holder?.awayNameView?.text = item.awayChs
        holder?.awayLogoView?.setImageURI(item.awayLogo)

        // 绑定事件
        if (item.matchState != null && item.matchState == 0) {
            // The listener is cleared in the other branch because pages are recycled; without
            // that, a started match would keep an earlier item's click.
            holder?.container?.setOnClickListener { onItemClick(item, it) }
        } else {
            holder?.container?.setOnClickListener(null)
        }
    }

    private fun onItemClick(anchor: AnchorMatchBannerBeanItem, view: View) {
        // Opens the details screen from the banner's context with the match id and type; the
        // clicked view is not used.
        CompetitionDetailsActivity.Companion.start(mCxt, anchor.matchId,anchor.matchType,null)
    }

    /**
     * Looks up each child view once per page, so onBindView only writes to cached references.
     */
    class MatchBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val statusView = view.findViewById<TextView>(R.id.status_text)
        val infoView = view.findViewById<TextView>(R.id.title_text)
        val homeNameView = view.findViewById<TextView>(R.id.home_name_text)
        val awayNameView = view.findViewById<TextView>(R.id.away_name_text)
        val homeLogoView = view.findViewById<SimpleDraweeView>(R.id.home_logo_image)
        val awayLogoView = view.findViewById<SimpleDraweeView>(R.id.away_logo_image)
        val container = view.findViewById<RelativeLayout>(R.id.container)
        val liveAnimation = view.findViewById<LottieAnimationView>(R.id.live_animation_view)
    }
}
