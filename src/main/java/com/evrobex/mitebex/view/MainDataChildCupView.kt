/*
 * Shows one cup pairing: two team logos and names, up to two match lines (each a kick-off time or
 * a score) and connector views that mark the winner. Construction reads the styleable attributes,
 * picks one of two layouts and adds it as the only child. Every other method then finds its views
 * in that child by id. Assigning data fills the views, highlights the winner and sets click
 * listeners that open the team detail screen. resetViews restores the neutral look, and onMeasure
 * forces both logos to logoSize on each measure pass.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.FootBallTeamDetailActivity
import com.evrobex.mitebex.model.GameBean
import com.evrobex.mitebex.model.MatchItem
import common.util.DensityUtils
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date

class MainDataChildCupView : RelativeLayout {

    /**
     * Maximum ems for both team names. init reads it from max_ems, defaulting to 4, and applies it
     * once after inflation.
     */
    private var maxEms = 0
    /**
     * Chooses the layout in init: true inflates layout_rank_list_item, false inflates
     * layout_rank_list_item_cup. The attribute defaults to true.
     */
    private var useAltLayout = true
    /**
     * Side length in pixels for both logos, applied in onMeasure. init overwrites this 18dp
     * default with logo_size when that attribute is set.
     */
    private var logoSize: Int = DensityUtils.dp2px(context, 18.0)

    var data: GameBean? = null
        set(bean) {
            // The bean is stored first. A null bean changes nothing on screen, so the previous
            // content stays.
            field = bean
            if (bean != null) {
                findViewById<SimpleDraweeView>(R.id.ivHome)!!.setImageURI(bean.homeLogo)
                findViewById<SimpleDraweeView>(R.id.ivAway)!!.setImageURI(bean.awayLogo)
                findViewById<TextView>(R.id.tvHome)!!.text = bean.homeName ?: ""
                findViewById<TextView>(R.id.tvAway)!!.text = bean.awayName ?: ""
                // Highlight the winner's side and dim the loser
                if ((bean.winTeamId ?: 0) > 0) {
                    // Reached only when winTeamId is positive. A null winTeamId counts as 0, which
                    // leaves every connector unselected.
                    findViewById<View>(R.id.v_line)!!.isSelected = true
                    findViewById<View>(R.id.v_center_p)!!.isSelected = true
                    // Any positive winTeamId that differs from homeId takes the else branch and
                    // marks the away side, not only one equal to awayId.
                    if (bean.winTeamId == bean.homeId) {
                        findViewById<View>(R.id.v_ll_lineL)!!.isSelected = true
                        findViewById<View>(R.id.vLeft)!!.isSelected = true
                        findViewById<TextView>(R.id.tvAway)!!.setTextColor(Color.parseColor("#999999"))
                        findViewById<SimpleDraweeView>(R.id.ivAway)!!.alpha = 0.5f
                    } else {
                        findViewById<View>(R.id.v_ll_lineR)!!.isSelected = true
                        findViewById<View>(R.id.vRight)!!.isSelected = true
                        findViewById<TextView>(R.id.tvHome)!!.setTextColor(Color.parseColor("#999999"))
                        findViewById<SimpleDraweeView>(R.id.ivHome)!!.alpha = 0.5f
                    }
                }
                // One formatter serves both match lines, using the device's default locale and
                // time zone.
                val format = SimpleDateFormat("MM-dd HH:mm")
                val match = bean.match
                // Only lists of exactly one or two items are shown. A null, empty or longer list
                // leaves tvTop1 and tvTop2 with their earlier text and visibility.
                if (match != null && match.size == 1) {
                    findViewById<TextView>(R.id.tvTop1)!!.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTop2)!!.visibility = View.GONE
                    val item: MatchItem = match[0]
                    // State -1 shows the score, anything else the kick-off time
                    if (item.state != -1) {
                        // gtime is in seconds and Date takes milliseconds, hence the factor of
                        // 1000. A null gtime becomes 0, the start of the epoch.
                        findViewById<TextView>(R.id.tvTop1)!!.text =
                            format.format(Date((item.gtime ?: 0L) * 1000))
                        findViewById<TextView>(R.id.tvTop1)!!.setTextColor(Color.parseColor("#999999"))
                    } else {
                        findViewById<TextView>(R.id.tvTop1)!!.text = "${item.hScore}-${item.aScore}"
                        findViewById<TextView>(R.id.tvTop1)!!.setTextColor(Color.parseColor("#FFFFFF"))
                    }
                } else if (match != null && match.size == 2) {
                    findViewById<TextView>(R.id.tvTop1)!!.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTop2)!!.visibility = View.VISIBLE
                    val item: MatchItem = match[0]
                    val item1: MatchItem = match[1]
                    if (item.state != -1) {
                        findViewById<TextView>(R.id.tvTop1)!!.text =
                            format.format(Date((item.gtime ?: 0L) * 1000))
                        findViewById<TextView>(R.id.tvTop1)!!.setTextColor(Color.parseColor("#999999"))
                    } else {
                        findViewById<TextView>(R.id.tvTop1)!!.text = "${item.hScore}-${item.aScore}"
                        findViewById<TextView>(R.id.tvTop1)!!.setTextColor(Color.parseColor("#FFFFFF"))
                    }
                    if (item1.state != -1) {
                        findViewById<TextView>(R.id.tvTop2)!!.text =
                            format.format(Date((item1.gtime ?: 0L) * 1000))
                        findViewById<TextView>(R.id.tvTop2)!!.setTextColor(Color.parseColor("#999999"))
                    } else {
                        findViewById<TextView>(R.id.tvTop2)!!.text = "${item1.hScore}-${item1.aScore}"
                        findViewById<TextView>(R.id.tvTop2)!!.setTextColor(Color.parseColor("#FFFFFF"))
                    }
                }
                // Each assignment replaces the previous listener. The lambda captures this bean,
                // so a click uses the most recently assigned ids.
                findViewById<RelativeLayout>(R.id.rlHome)!!.setOnClickListener {
                    val teamId = bean.homeId.toString()
                    if (teamId.isNotEmpty()) {
                        // Anko's startActivity passes the id as a string extra under
                        // TEAM_DETAIL_ID.
                        context.startActivity<FootBallTeamDetailActivity>("TEAM_DETAIL_ID" to teamId)
                    }
                }
                findViewById<RelativeLayout>(R.id.rlAway)!!.setOnClickListener {
                    val teamId = bean.awayId.toString()
                    if (teamId.isNotEmpty()) {
                        context.startActivity<FootBallTeamDetailActivity>("TEAM_DETAIL_ID" to teamId)
                    }
                }
            }
        }

    /**
     * All three constructors run init, so the layout exists before data, resetViews or onMeasure
     * look up child views.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // With null attrs, as from the one-argument constructor, every getter below returns its
        // default.
        val obtainStyledAttributes = getContext().obtainStyledAttributes(
            attrs, R.styleable.MainDataChildCupView)
        useAltLayout = obtainStyledAttributes.getBoolean(
            R.styleable.MainDataChildCupView_alt, true)
        logoSize = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.MainDataChildCupView_logo_size,
            DensityUtils.dp2px(getContext(), 18.0))
        maxEms = obtainStyledAttributes.getInt(
            R.styleable.MainDataChildCupView_max_ems, 4)
        // Recycled only after all three reads, since the TypedArray must not be read afterwards.
        obtainStyledAttributes.recycle()
        // Inflated with no parent and then added, so this view holds a single child and every
        // later lookup by id searches it.
        addView(inflate(context, if (useAltLayout) R.layout.layout_rank_list_item else R.layout.layout_rank_list_item_cup, null))
        findViewById<TextView>(R.id.tvHome)!!.setMaxEms(maxEms)
        findViewById<TextView>(R.id.tvAway)!!.setMaxEms(maxEms)
    }

    /**
     * Clears the images and texts, turns both match lines grey and deselects every connector. The
     * data setter only turns highlight and dimming on, so this is the method here that turns them
     * off.
     */
    fun resetViews(){
        findViewById<SimpleDraweeView>(R.id.ivHome)!!.setImageURI("")
        findViewById<SimpleDraweeView>(R.id.ivAway)!!.setImageURI("")
        findViewById<TextView>(R.id.tvHome)!!.text = ""
        findViewById<TextView>(R.id.tvAway)!!.text = ""
        findViewById<TextView>(R.id.tvTop1)!!.text = ""
        findViewById<TextView>(R.id.tvTop2)!!.text = ""
        findViewById<TextView>(R.id.tvTop1)!!.setTextColor(Color.parseColor("#999999"))
        findViewById<TextView>(R.id.tvTop2)!!.setTextColor(Color.parseColor("#999999"))
        findViewById<View>(R.id.v_line)!!.isSelected = false
        findViewById<View>(R.id.v_center_p)!!.isSelected = false
        findViewById<View>(R.id.v_ll_lineL)!!.isSelected = false
        findViewById<View>(R.id.vLeft)!!.isSelected = false
        findViewById<View>(R.id.v_ll_lineR)!!.isSelected = false
        findViewById<View>(R.id.vRight)!!.isSelected = false

        // Restores full opacity and white names, undoing the dimming the setter applies to the
        // losing side.
        findViewById<SimpleDraweeView>(R.id.ivAway)!!.alpha = 1f
        findViewById<SimpleDraweeView>(R.id.ivHome)!!.alpha = 1f
        findViewById<TextView>(R.id.tvAway)!!.setTextColor(Color.parseColor("#FFFFFFFF"))
        findViewById<TextView>(R.id.tvHome)!!.setTextColor(Color.parseColor("#FFFFFFFF"))
    }
    /**
     * The default measure runs first, then logoSize is written into both logo layout params.
     * Assigning layoutParams requests a new layout, so the size applies on the following pass.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layoutParams: ViewGroup.LayoutParams = findViewById<SimpleDraweeView>(R.id.ivHome)!!.layoutParams
        val layoutParams2: ViewGroup.LayoutParams = findViewById<SimpleDraweeView>(R.id.ivAway)!!.layoutParams
        layoutParams.width = logoSize
        layoutParams.height = logoSize
        layoutParams2.width = logoSize
        layoutParams2.height = logoSize
        findViewById<SimpleDraweeView>(R.id.ivHome)!!.layoutParams = layoutParams
        findViewById<SimpleDraweeView>(R.id.ivAway)!!.layoutParams = layoutParams2
    }

    fun setViewBackgroundResource(resid: Int) {
        // Sets the background of the cupView child, not of this layout itself.
        findViewById<View>(R.id.cupView)!!.setBackgroundResource(resid)
    }

}
