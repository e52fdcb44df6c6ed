/*
 * Builds the shared match-information screen for a basketball lineup view: head-to-head history,
 * each side's recent results, upcoming schedules, injury lists, team headers, an add-data button
 * and a prediction entry. initView reads a BallInfoBean from the fragment arguments, creates every
 * list adapter and fills the team logos and names, and loadData then asks the server whether the
 * prediction entry should be shown. The adapters and the text setters are public and are left for
 * other code to fill. Actions that need a signed-in user start a login with a request code, and
 * onMessageEvent resumes the matching action when a LoginEvent carries that code back. The
 * concrete subclass decides the sport-specific layout through getMatchType.
 */
package app.basketball.lineup

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import app.competition.adapter.GameRaceAdapter
import app.competition.adapter.InjuredPlayerAdapter
import app.competition.adapter.RaceMsgAdapter
import app.live.util.LiveApi
import app.live.util.KeyAccessChecker
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.PublishDataActivity
import com.evrobex.mitebex.activity.competitiondetails.LiveDetailProphesyActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.activity.competitiondetails.bean.MeterBean
import com.evrobex.mitebex.activity.competitiondetails.bean.TeamDetail
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.StringDataResult
import kotlinx.android.synthetic.main.fragment_match_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class MatchInfoFragment : BaseFragment(R.layout.fragment_match_info) {

    /**
     * A value of 1 turns on the away injury list, the injured-team header and the three-part
     * win/draw/loss strings in setTeamDetail, and it is passed as true to every GameRaceAdapter.
     * Any other value hides rlInjury and uses the two-part layout.
     */
    abstract fun getMatchType(): Int

    /**
     * All adapters are assigned in initView, so reading them before initView runs throws.
     * awayInjuredAdapter is assigned only when getMatchType() is 1; reading it for any other type
     * throws UninitializedPropertyAccessException.
     */
    lateinit var raceMsgAdapter: GameRaceAdapter
    lateinit var homeAdapter: GameRaceAdapter //主场近期战绩
    lateinit var awayAdapter: GameRaceAdapter
    lateinit var homeAfterAdapter: RaceMsgAdapter //主场赛程
    lateinit var awayAfterAdapter: RaceMsgAdapter
    lateinit var homeInjuredAdapter: InjuredPlayerAdapter //主队伤停
    lateinit var awayInjuredAdapter: InjuredPlayerAdapter
    /**
     * The two request codes travel with the login request and come back in LoginEvent.requestCode.
     * They tell onMessageEvent which action to resume, so they must differ from each other.
     */
    private val loginRequestCode = 20003
    private val prophesyRequestCode = 20004

    override fun needEventBus(): Boolean {
        return true
    }
    /**
     * Stays null until initView reads the arguments. When it is null, the header block, the
     * add-data button logic and publishData are all skipped.
     */
    private var ballInfo: BallInfoBean? = null

    /**
     * Delivered on the main thread, so it can touch views directly. A null event, or a request
     * code that matches neither constant, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent?) {
        if (event?.requestCode == loginRequestCode) {
            publishData()
        } else if (event?.requestCode == prophesyRequestCode) {
            startProphesyActivity()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        // The key must match the one used when the arguments bundle was built. If it is missing,
        // ballInfo stays null and the adapters receive an empty team id.
        ballInfo = arguments?.getParcelable("COMPETITION_FRAGMENT_BALLINFOBEAN")
        rvHistory.layoutManager = LinearLayoutManager(context)
        // The history list and the home list both use the home team id as their reference team.
        // The away list uses the away team id.
        raceMsgAdapter = GameRaceAdapter(activity as Context, ballInfo?.home_team_id ?: "", getMatchType()==1)
        rvHistory.adapter = raceMsgAdapter

        rvHome.layoutManager = LinearLayoutManager(context)
        homeAdapter = GameRaceAdapter(activity as Context, ballInfo?.home_team_id ?: "", getMatchType()==1)
        rvHome.adapter = homeAdapter

        rvAway.layoutManager = LinearLayoutManager(context)
        awayAdapter = GameRaceAdapter(activity as Context, ballInfo?.away_team_id ?: "", getMatchType()==1)
        rvAway.adapter = awayAdapter

        rvScheduleHome.layoutManager = LinearLayoutManager(context)
        homeAfterAdapter = RaceMsgAdapter(arrayListOf())
        rvScheduleHome.adapter = homeAfterAdapter
        rvAfterAway.layoutManager = LinearLayoutManager(context)
        awayAfterAdapter = RaceMsgAdapter(arrayListOf())
        rvAfterAway.adapter = awayAfterAdapter

        rvInjuredHome.layoutManager = LinearLayoutManager(context)
        homeInjuredAdapter = InjuredPlayerAdapter()
        rvInjuredHome.adapter = homeInjuredAdapter
        // The home injury adapter is always created, but the away one is created only for type 1.
        // For other types the whole injury section is hidden.
        if(getMatchType()==1) {
            rvInjuredAway.layoutManager = LinearLayoutManager(context)
            awayInjuredAdapter = InjuredPlayerAdapter()
            rvInjuredAway.adapter = awayInjuredAdapter
        }else{
            rlInjury.visibility=View.GONE
        }

        ballInfo?.let {
            // Only a game_state of exactly "0" shows the add-data button; any other value,
            // including null, hides it.
            rlAddData.visibility = if (it.game_state == "0") View.VISIBLE else View.GONE

            // 设置球队logo和名称
            if (KeyAccessChecker.isAllowedCode5001()) {
                ivRecordHomeLogo?.let { imageView ->
                    val logoUrl = it.home_team_logo
                    val width = 54
                    val height = 54
                    if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                        // Asks the image host for a 54x54 thumbnail by appending a query to the
                        // logo URL. For example, "logo.png" becomes
                        // "logo.png?imageMogr2/thumbnail/54x54". A null logo takes the else branch
                        // and passes null straight to the view.
                        val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                        imageView.setImageURI(thumbnailUrl)
                    } else {
                        imageView.setImageURI(logoUrl)
                    }
                }
                ivRecordAwayLogo?.let { imageView ->
                    val logoUrl = it.away_team_logo
                    val width = 54
                    val height = 54
                    if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                        val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                        imageView.setImageURI(thumbnailUrl)
                    } else {
                        imageView.setImageURI(logoUrl)
                    }
                }
            }
            // Requires home_team_name and away_team_name to be non-null and to hold at least one
            // element. Otherwise this line throws. The later headers index the lists without !!
            // and rely on this check having passed.
            tvRecordHomeName?.text = it.home_team_name!![0]
            tvRecordAwayName?.text = it.away_team_name!![0]

            // 设置球队logo和名称
            if (KeyAccessChecker.isAllowedCode5001()) {
                ivHomeLogo?.let { imageView ->
                    val logoUrl = it.home_team_logo
                    val width = 54
                    val height = 54
                    if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                        val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                        imageView.setImageURI(thumbnailUrl)
                    } else {
                        imageView.setImageURI(logoUrl)
                    }
                }
                ivAwayLogo?.let { imageView ->
                    val logoUrl = it.away_team_logo
                    val width = 54
                    val height = 54
                    if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                        val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                        imageView.setImageURI(thumbnailUrl)
                    } else {
                        imageView.setImageURI(logoUrl)
                    }
                }
            }
            tvHomeName?.text = it.home_team_name[0]
            tvAwayName?.text = it.away_team_name[0]

            // 设置球队logo和名称
            if (KeyAccessChecker.isAllowedCode5001()) {
                ivAfterHomeLogo?.let { imageView ->
                    val logoUrl = it.home_team_logo
                    val width = 54
                    val height = 54
                    if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                        val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                        imageView.setImageURI(thumbnailUrl)
                    } else {
                        imageView.setImageURI(logoUrl)
                    }
                }
                ivAfterAwayLogo?.let { imageView ->
                    val logoUrl = it.away_team_logo
                    val width = 54
                    val height = 54
                    if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                        val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                        imageView.setImageURI(thumbnailUrl)
                    } else {
                        imageView.setImageURI(logoUrl)
                    }
                }
            }
            tvAfterHomeName?.text = it.home_team_name[0]
            tvAfterAwayName?.text = it.away_team_name[0]

            // 设置伤停界面球队logo和名称
            if (getMatchType() == 1) {
                if (KeyAccessChecker.isAllowedCode5001()) {
                    ivInjuredHomeLogo?.let { imageView ->
                        val logoUrl = it.home_team_logo
                        val width = 54
                        val height = 54
                        if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                            val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                            imageView.setImageURI(thumbnailUrl)
                        } else {
                            imageView.setImageURI(logoUrl)
                        }
                    }
                    ivInjuredAwayLogo?.let { imageView ->
                        val logoUrl = it.away_team_logo
                        val width = 54
                        val height = 54
                        if (logoUrl != null && width != null && height != null && width > 0 && height > 0) {
                            val thumbnailUrl = logoUrl + "?imageMogr2/thumbnail/" + width + 'x' + height
                            imageView.setImageURI(thumbnailUrl)
                        } else {
                            imageView.setImageURI(logoUrl)
                        }
                    }
                }
                tvInjuredHomeName?.text = it.home_team_name[0]
                tvInjuredAwayName?.text = it.away_team_name[0]
            }
        }

        // The listeners are attached even when ballInfo is null. The click handlers check the
        // session themselves.
        rlAddData.setOnClickListener { onAddDataClick(it) }
        ivTheProphet.setOnClickListener { onProphetClick(it) }
    }

    /**
     * A signed-in user publishes at once. Otherwise, loginRequestCode is handed to
     * OnePassLoginHelper, and publishData runs later only if a LoginEvent returns with that code.
     */
    fun onAddDataClick(v: View) {
        if (UserSession.instance.hasUserInfo()) {
           publishData()
        }else{
            val ctx = requireContext()
            OnePassLoginHelper.prefetchInBackground(ctx,false,loginRequestCode)
        }
    }

    /**
     * Same login gate as onAddDataClick, but it uses prophesyRequestCode so a completed login
     * resumes startProphesyActivity instead.
     */
    fun onProphetClick(v: View) {
        if (UserSession.instance.hasUserInfo()) {
            startProphesyActivity()
        }else{
            val ctx = requireContext()
            OnePassLoginHelper.prefetchInBackground(ctx,false,prophesyRequestCode)
        }
    }

    fun startProphesyActivity() {
        // 跳转到预言界面
        val skipIntent = Intent(context, LiveDetailProphesyActivity::class.java)
        // The match id comes from the fragment arguments, not from ballInfo, and defaults to 0
        // when it is absent.
        skipIntent.putExtra("prophesy_match_id", arguments?.getLong("COMPETITION_FRAGMENT_GAMEID") ?: 0L)
        skipIntent.putExtra("prophesy_match_type", getMatchType())
        // A team name extra is added only when the name list is non-null. An empty list would
        // still throw on get(0).
        ballInfo?.home_team_name?.get(0)?.let {
            skipIntent.putExtra("prophesy_home_team_name", it)
        }
        ballInfo?.away_team_name?.get(0)?.let {
            skipIntent.putExtra("prophesy_away_team_name", it)
        }
        context?.startActivity(skipIntent)
    }

    /**
     * Does nothing when ballInfo is null. The button stays disabled and the loading indicator
     * stays up until checkLoginAndRun invokes the trailing lambda. A null game_id is sent as 0.
     */
    fun publishData() {
        ballInfo?.let { info ->
            rlAddData?.isEnabled = false // 禁用按钮防止重复点击
            showLoading() // 显示loading
            PublishDataActivity.checkLoginAndRun(attachedContext, matchType = getMatchType(), gameId = info.game_id ?: 0L) {
                rlAddData?.isEnabled = true // 重新启用按钮
                dismissLoading() // 关闭loading
            }
        }
    }

    /**
     * Positions are 1-based: 1 selects tvAll, 2 selects tvHome and 3 selects tvAway. Any other
     * value leaves the current selection unchanged.
     */
    fun updateTabSelection(position: Int) {
        when (position) {
            1 -> {
                tvAll?.isSelected = true
                tvHome?.isSelected = false
                tvAway?.isSelected = false
            }
            2 -> {
                tvAll?.isSelected = false
                tvHome?.isSelected = true
                tvAway?.isSelected = false
            }
            3 -> {
                tvAll?.isSelected = false
                tvHome?.isSelected = false
                tvAway?.isSelected = true
            }
        }
    }

    /**
     * The server is asked only when game_state is "0". For any other state, the prediction entry
     * is hidden without a request.
     */
    override fun loadData() {
        if (ballInfo?.game_state == "0") {
            // With FIRST_CACHE_THEN_REQUEST, this callback can fire once for a cached result and
            // again for the network result. The later call overwrites the visibility set by the
            // earlier one.
            val statusCallback = object : ResultCallback<BaseResult>(StringDataResult::class.java) {
                override fun onResult(result: BaseResult?) {
                    // A null result, or one that is not a StringDataResult, leaves the visibility
                    // as it was.
                    val data = result as? StringDataResult
                    data?.let { handleData(it) }
                }

                // The cast makes the call resolve to the private StringDataResult overload below.
                // Without it, the call would resolve to this method again and recurse.
                override fun handleData(result: BaseResult) {
                    handleData(result as StringDataResult)
                }

                private fun handleData(data: StringDataResult) {
                    // Only the exact string "1" shows the entry. Null, empty or any other value
                    // hides it.
                    val showProphet = data.data == "1"
                    if (showProphet) {
                        ivTheProphetContainer?.visibility = View.VISIBLE
                    } else {
                        ivTheProphetContainer?.visibility = View.GONE
                    }
                }
            }

            // Only clientType is sent, with the value "1".
            val statusParams = LinkedHashMap<String, String>().apply { put("clientType","1") }
            LiveApi.instance.requestCached(
                context,
                "live-api" + "/v2.3.0/configuration/getMatchPredictStatus",
                statusParams,
                CacheMode.FIRST_CACHE_THEN_REQUEST,
                statusCallback
            )
        } else {
            ivTheProphetContainer?.visibility = View.GONE
        }
    }


    fun setMeterText(meterBean: MeterBean, tvTeam: TextView ?) {
        // Joins the MeterBean fields into an HTML string with colored font tags around the counts
        // and the percentages. Field values are inserted without escaping, so they are rendered as
        // part of the markup.
        val sb = "主队" + "<font color='#FB0000'>" + meterBean.sheng_num + "胜" + "</font>" +
                "<font color='#80B3F1'>" + meterBean.ping_num + "平" + "</font>" +
                "<font color='#48BD5B'>" + meterBean.fu_num + "负" + "</font>,进" +
                meterBean.jinqiu_num + "球失" + meterBean.shiqiu_num + "球,胜率 " +
                "<font color='#FB0000'>" + meterBean.winrate + "%" + "</font>" +
                "让胜率 " + "<font color='#FB0000'>" + meterBean.diskrate + "%" + "</font>" +
                "大球率" + "<font color='#FB0000'>" + meterBean.greatrate + "%" + "</font>"
        // A null tvTeam skips both steps, although the string has already been built.
        tvTeam?.visibility = View.VISIBLE
        tvTeam?.setText(Html.fromHtml(sb))
    }

    /**
     * Same pattern as setMeterText, but only for the two counts and the rate. This method takes a
     * non-null TextView.
     */
    fun setWinRateText(win: String, lose: String, winrate: String, textView: TextView) {
        val sb = "主队" +
                "<font color='#FF0000'>" + win + "胜" + "</font>" +
                "<font color='#48BD5B'>" + lose + "负" + "</font>,胜率 " +
                "<font color='#FF0000'>" + winrate + "%" + "</font>"
        textView.visibility = View.VISIBLE
        textView.setText(Html.fromHtml(sb))
    }

    /**
     * For type 1, counts are joined with slashes; for example, h_sheng "5", h_ping "2" and h_fu
     * "1" show as "5/2/1". Other types map different fields into the same views and force black
     * text on the status and rank views. A null bean resets every view to "-". No branch restores
     * the text color, so black set by the non-type-1 branch persists.
     */
    fun setTeamDetail(bean: TeamDetail?){
        if (bean != null) {
            if (getMatchType() == 1){
                tvHomeTeamWin?.setText(bean.h_sheng + "/" + bean.h_ping + "/" + bean.h_fu)
                tvAwayTeamWin?.setText(bean.a_sheng + "/" + bean.a_ping + "/" + bean.a_fu)
                tvHomeTeamStatus?.setText(bean.h_de + "/" + bean.h_shi)
                tvAwayTeamStatus?.setText(bean.a_de + "/" + bean.a_shi)
                tvHomeIntegral?.setText(bean.h_jif)
                tvAwayIntegral?.setText(bean.a_jif)
                tvHomeTeamRank?.setText(bean.h_paim)
                tvAwayTeamRank?.setText(bean.a_paim)

            }else{
                tvHomeTeamWin?.setText(bean.h_sheng + "/" + bean.h_fu)
                tvAwayTeamWin?.setText(bean.a_sheng + "/" + bean.a_fu)
                tvHomeTeamStatus?.setText(bean.h_de)
                tvAwayTeamStatus?.setText(bean.a_de)
                tvHomeIntegral?.setText(bean.h_shi)
                tvAwayIntegral?.setText(bean.a_shi)
                tvHomeTeamRank?.setText(bean.h_winrate)
                tvAwayTeamRank?.setText(bean.a_winrate)
                tvHomeTeamStatus?.setTextColor(Color.BLACK)
                tvAwayTeamStatus?.setTextColor(Color.BLACK)
                tvHomeTeamRank?.setTextColor(Color.BLACK)
                tvAwayTeamRank?.setTextColor(Color.BLACK)
            }
        } else {
            tvHomeTeamWin?.setText("-")
            tvAwayTeamWin?.setText("-")
            tvHomeTeamStatus?.setText("-")
            tvAwayTeamStatus?.setText("-")
            tvHomeIntegral?.setText("-")
            tvAwayIntegral?.setText("-")
            tvHomeTeamRank?.setText("-")
            tvAwayTeamRank?.setText("-")
        }
    }

}
