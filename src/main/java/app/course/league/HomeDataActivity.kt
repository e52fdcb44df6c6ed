/*
 * Shows a team's data pages under four tabs with a collapsing header and a season picker. initView
 * reads the team bean from the intent, binds the tab strip to the ViewPager2, moves and scales
 * header views from the AppBarLayout offset, and takes the first listed year as the season.
 * Tapping the date opens a ListChoiceFragment over the same years. onItemSelected shows the pick
 * and posts a HOME_DATA_SWITCH_TIME event when the year changes. Pages read the year through
 * getSeason, and subclasses supply the page fragments.
 */
package app.course.league

import android.os.Bundle
import android.view.View
import app.score.adapter.FragmentListAdapter
import base.BaseFragment
import app.ui.dialog.ListChoiceFragment
import app.anchor.detail.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.ClipCommonNavigator
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import kotlinx.android.synthetic.main.activity_team_home_data.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.kit.view.tab.ext.bindViewPager2

abstract class HomeDataActivity : BaseActivity(), ListChoiceFragment.ChoiceListener,
        SeasonProvider {

    /**
     * Filled from the HOME_DATA_TEAM_BEAN extra in initView. Its year list both seeds the season
     * and feeds the picker, so a picker index points into this same list.
     */
    protected var teamBean: HomeDataBeanItem? = null
    /**
     * Holds tab titles, not seasons: initView appends four strings in display order, and the
     * navigator shows them in that order.
     */
    private val seasonNames = mutableListOf<String>()

    // 业务填充
    protected val fragments = mutableListOf<BaseFragment>()
    /**
     * Stays empty until initView picks the first year. A null year is also stored as empty, so
     * getSeason never returns null.
     */
    private var currentSeason: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_home_data)
        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickTime(msg:EventMsg){
    }

    abstract fun getPageFragments(): List<BaseFragment>

    /**
     * pos indexes teamBean.year. An event is posted only when the picked year differs from
     * currentSeason, and currentSeason is updated after that check. Picking year B while on A
     * posts B once, and picking B again posts nothing.
     */
    override fun onItemSelected(pos: Int) {
        val optionYear=teamBean?.year?.get(pos)
        tvDate.text = "${optionYear}赛季"
        if(optionYear!=currentSeason){
            EventBus.getDefault().post(EventMsg("HOME_DATA_SWITCH_TIME",optionYear.toString()))
        }
        currentSeason = optionYear?:""
    }

    override fun getSeason(): String {
        return currentSeason
    }

    override fun initView() {
        teamBean = intent.getParcelableExtra("HOME_DATA_TEAM_BEAN")

        seasonNames.add(getString(R.string.home_data_ranking))
        seasonNames.add(getString(R.string.bottom_match))
        seasonNames.add(getString(R.string.home_data_best_player))
        seasonNames.add(getString(R.string.home_data_best_team))

        miTabs.navigator = ClipCommonNavigator(this, viewPager2, seasonNames, resources.getColor(R.color.s1), null)
        miTabs.bindViewPager2(viewPager2)

        // The adapter gets the fragments list that subclasses fill, while the offscreen limit
        // counts getPageFragments(). ViewPager2 rejects a limit of 0, so getPageFragments must not
        // be empty.
        val listAdapter = FragmentListAdapter(this, fragments)
        viewPager2.adapter = listAdapter
        viewPager2.offscreenPageLimit = getPageFragments().size
        viewPager2.requestDisallowInterceptTouchEvent(false)
        val eventParamsMap = LinkedHashMap<String, String>()
        viewPager2.registerOnPageChangeCallback(PageChangeListener(eventParamsMap, this))

        // Every factor is divided by the same maxOffset, so backYScale is 1 and each view moves in
        // proportion to the collapse.
        val maxOffset = resources.getDimension(2131165436)
        val backYScale = resources.getDimension(2131165436) / maxOffset
        val logoXScale = resources.getDimension(2131165433) / maxOffset
        val logoYScale = resources.getDimension(2131165675) / maxOffset
        val titleYScale = resources.getDimension(2131165444) / maxOffset
        val titleXScale = resources.getDimension(2131165370) / maxOffset
        val dateYScale = resources.getDimension(2131165420) / maxOffset
        val dateXScale = resources.getDimension(2131165403) / maxOffset

        // scale is 1 when the bar is expanded and falls linearly as it collapses. With maxOffset
        // 200, offset -100 gives 0.5 and offset -150 gives 0.25, which the branch below raises to
        // the 0.325 floor.
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            val scale = 1 + offset / maxOffset
            // The offset is negative, so -(offset * factor) gives a positive shift that grows with the
            // collapse.
            ivBack.translationY = -(offset * backYScale)
            tvTitle.translationY = -(offset * titleYScale)
            tvTitle.translationX = offset * titleXScale
            tvDate.translationY = -(offset * dateYScale)
            tvDate.translationX = -(offset * dateXScale)
            val y: Float = -(offset * logoYScale)
            ivLogoBg.translationY = y
            val x: Float = offset * logoXScale
            ivLogoBg.translationX = x
            sdvLogo.translationY = y
            sdvLogo.translationX = x
            if (scale > 0.325f) {
                sdvLogo.scaleX = scale
                sdvLogo.scaleY = scale
                ivLogoBg.scaleX = scale
                ivLogoBg.scaleY = scale
            } else {
                sdvLogo.scaleX = 0.325f
                sdvLogo.scaleY = 0.325f
                ivLogoBg.scaleX = 0.325f
                ivLogoBg.scaleY = 0.325f
            }
        })
        // 选择赛季
        tvDate.visibility = View.VISIBLE
        // Only the first year becomes the season here, and no switch event is posted for it.
        teamBean?.year?.let {
            if (it.isNotEmpty()) {
                currentSeason = it[0]
                tvDate.text = "${currentSeason}赛季"
            }
        }
        // This runs after the VISIBLE assignment above, so the date stays visible only when a
        // non-empty year list exists.
        if (teamBean?.year==null||teamBean?.year!!.isEmpty()) tvDate.visibility = View.GONE
        tvTitle.text = teamBean?.name
        val uri = teamBean?.logo
        sdvLogo.setImageURI(uri)

        tvDate.setOnClickListener {
           val options= teamBean?.year
            options?.let {
                val fragment = ListChoiceFragment.newInstance("请选择", options.toTypedArray())
                fragment.show(supportFragmentManager, "change_date_fragment")
            }
        }
    }

}
