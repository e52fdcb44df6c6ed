/*
 * Shows a football match's technical statistics: paired home/away numbers, progress bars for some
 * stats, and a circular bar for possession. setViewData reads bean.technic and writes each pair of
 * values into text views, in one section after another. For the bar stats it turns the two counts
 * into a home percentage with calcPercent, then animates the bar with animateBar. Views are looked
 * up once and kept in a per-instance map, so later calls to setViewData reuse the same view
 * references.
 */
package com.evrobex.mitebex.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.FbMatchBean
import com.evrobex.mitebex.view.CirclePercentBar
import com.evrobex.mitebex.view.CustomTextView
import kotlin.jvm.JvmOverloads

open class FbSituationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SituationView(context, attrs) {

    /**
     * Inflates the statistics layout and attaches it to this view, so every id looked up later
     * must come from that layout.
     */
    override fun setupView(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.widget_fb_situation, this)
    }

    /**
     * Each call makes a new animator that runs from 0 to the target over two seconds and slows
     * near the end, so the bar refills from empty every time data is set.
     */
    fun animateBar(bar: ProgressBar, value: Int) {
        ValueAnimator.ofInt(0, value).apply {
            duration = 2000L
            interpolator = DecelerateInterpolator()
            addUpdateListener { bar.progress = it.animatedValue as Int }
            start()
        }
    }

    /**
     * Returns the home share of the two counts as a whole percent; equal counts give 50, a zero
     * home count gives 0, and a zero away count gives 100. For example, home 3 and away 1 gives
     * 3*100/4 = 75, with integer division.
     */
    fun calcPercent(home: Int, away: Int): Int {
        val sum = home + away
        return if (home == away) 50 else if (home == 0) 0 else if (away != 0) home * 100 / sum else 100
    }

    fun setViewData(bean: FbMatchBean) {

        // With no technical block the method returns at once and leaves whatever was shown before.
        val view = bean.technic ?: return

        // Safe casts let a missing or differently typed view be skipped without an exception,
        // while the bar lookups below use hard casts.
        val vCornerHome = findCachedView(R.id.tvHomeKick) as? CustomTextView
        val vCornerAway = findCachedView(R.id.tvAwayKick) as? CustomTextView
        vCornerHome?.text = view.corner?.home
        vCornerAway?.text = view.corner?.away

        val vYellowCardHome = findCachedView(R.id.tvHomeYellowCard) as? CustomTextView
        val vYellowCardAway = findCachedView(R.id.tvAwayYellowCard) as? CustomTextView
        vYellowCardHome?.text = view.yellow_card?.home
        vYellowCardAway?.text = view.yellow_card?.away

        val vRedCardHome = findCachedView(R.id.tvHomeRedCard) as? CustomTextView
        val vRedCardAway = findCachedView(R.id.tvAwayRedCard) as? CustomTextView
        vRedCardHome?.text = view.red_card?.home
        vRedCardAway?.text = view.red_card?.away

        val vAttackHome = findCachedView(R.id.tvHomeAttack) as? CustomTextView
        val vAttackAway = findCachedView(R.id.tvAwayAttack) as? CustomTextView
        vAttackHome?.text = view.attack?.home
        vAttackAway?.text = view.attack?.away

        val vAttackBar = findCachedView(R.id.pbAttack) as ProgressBar
        // A missing count defaults to 1 on each side, so an absent stat shows 50. A non-numeric
        // string makes toInt throw.
        val attackBarData = calcPercent(view.attack?.home?.toInt() ?: 1, view.attack?.away?.toInt() ?: 1)
        animateBar(vAttackBar, attackBarData)

        val vShoorRightHome = findCachedView(R.id.tvHomeShootRight) as? CustomTextView
        val vShoorRightAway = findCachedView(R.id.tvAwayShootRight) as? CustomTextView
        vShoorRightHome?.text = view.shoot?.home
        vShoorRightAway?.text = view.shoot?.away

        val vShoorRightBar = findCachedView(R.id.pbShootRight) as ProgressBar
        val shoorRightBarData = calcPercent(view.shoot?.home?.toInt() ?: 1, view.shoot?.away?.toInt() ?: 1)
        animateBar(vShoorRightBar, shoorRightBarData)

        val vDangerousOffenseHome = findCachedView(R.id.tvHomeDangerousOffense) as CustomTextView
        val vDangerousOffenseAway = findCachedView(R.id.tvAwayDangerousOffense) as CustomTextView
        vDangerousOffenseHome.text = view.attack_danger?.home
        vDangerousOffenseAway.text = view.attack_danger?.away

        val hDangerousOffenseBar = findCachedView(R.id.pbDangerousOffense) as ProgressBar
        val DangerousOffenseBarData = calcPercent(view.attack_danger?.home?.toInt() ?: 1, view.attack_danger?.away?.toInt() ?: 1)
        animateBar(hDangerousOffenseBar, DangerousOffenseBarData)

        val vShotOffHome = findCachedView(R.id.tvHomeShotOff) as? CustomTextView
        val vShotOffAway = findCachedView(R.id.tvAwayShotOff) as? CustomTextView
        vShotOffHome?.text = view.shoot_no?.home
        vShotOffAway?.text = view.shoot_no?.away
        val vShotOffBar = findCachedView(R.id.pbShotOff) as ProgressBar
        val vShotOffBarData = calcPercent(view.shoot_no?.home?.toInt() ?: 1, view.shoot_no?.away?.toInt() ?: 1)
        animateBar(vShotOffBar, vShotOffBarData)

        val vRateHome = findCachedView(R.id.tvHomeRate) as? CustomTextView
        val vRateAway = findCachedView(R.id.tvAwayRate) as? CustomTextView
        vRateHome?.text = view.ball_rate?.home
        vRateAway?.text = view.ball_rate?.away

        // Possession arrives as text such as "55%"; the percent sign is stripped and 55.0 goes to
        // the circular bar. If the home value is null, the circular bar is not touched.
        view.ball_rate?.home?.replace("%", "", false)?.toFloat()?.let {
            val vRateBar = findCachedView(R.id.circle_bar) as CirclePercentBar
            vRateBar.setValue(it)
        }
    }

    /**
     * Holds only views that were found; a miss is not stored, so that id is searched again on the
     * next call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Checks the cache first and falls back to findViewById, which searches this view's own
     * subtree.
     */
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }
}
