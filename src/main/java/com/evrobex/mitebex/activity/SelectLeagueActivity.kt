/*
 * Lets the user pick one match from a football or basketball list and returns its id and sport to
 * the caller. The chosen sport is kept in MMKV under selectedTypeKey, restored in initView, and
 * mirrored by the selected state of tvMatchTypeLive, which onClick reads to tell which cached
 * fragment is active. The filter button opens MatchSettingActivity through a launcher registered
 * in onCreate, and that screen's result is stored via MatchScoreManager.saveFilterLeagueIds.
 * Confirming scans the active list for the first selected match and finishes with that id as the
 * result.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.anchor.detail.BaseActivity
import app.live.adapter.MatchScoreAdapter
import app.home.fragment.ScoreListFragment
import app.home.fragment.TabFragment
import app.live.util.MatchScoreManager
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.model.SelectMatchIdBean

class SelectLeagueActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created lazily by showMatchType and then kept, so switching back to a tab reuses the same
     * fragment and its selection.
     */
    private var footballFragment: TabFragment? = null
    private var basketballFragment: TabFragment? = null
    private lateinit var matchSettingLauncher: ActivityResultLauncher<Intent>
    /**
     * MMKV key for the last shown sport: true means football, false means basketball.
     */
    private val selectedTypeKey = "selected_type_key"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_league)
        // Registered in onCreate because the Activity Result API needs registration before the
        // activity reaches STARTED; the launch itself happens later from the filter click.
        matchSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val result = it
            if (result.resultCode == Activity.RESULT_OK) {
                val type = result.data?.getIntExtra("SCORE_CURRENT_TYPE", 0)
                val date = result.data?.getStringExtra("SCORE_CURRENT_DATE")
                val selectMatchIds = result.data?.getStringArrayListExtra("SELECT_SETTING_MATCH_ID")
                // Filter ids are saved only when the result carries data with an id list; type
                // falls back to 0 when its extra is missing, and a null date is passed through
                // unchanged.
                if (type != null && selectMatchIds != null) {
                    MatchScoreManager.saveFilterLeagueIds(SelectMatchIdBean(type, date, selectMatchIds))
                }
            }
        }
    }

    override fun initView() {
        val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY_PLACEHOLDER")
        // Defaults to true, so the first visit shows football.
        val isLive = mmkv.decodeBool(selectedTypeKey, true)
        showMatchType(isLive)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //设置过滤筛选
            R.id.ivMatchFilter -> {
                //过滤比赛选择的类型
                val intent =
                    Intent(this.getContext(), MatchSettingActivity::class.java).apply {
                        putExtra(
                            "SCORE_CURRENT_TYPE",
                            MatchScoreManager.lastType
                        )
                        putExtra(
                            "SCORE_CURRENT_DATE",
                            MatchScoreManager.currentDate
                        )
                    }
                matchSettingLauncher.launch(intent)
            }
            //足球
            R.id.tvMatchTypeLive -> {
                // Switches only when football is not already showing, so repeated taps neither
                // redo the switch nor rewrite the stored value.
                if (findViewById<TextView>(R.id.tvMatchTypeLive)?.isSelected == false) {
                    showMatchType(true)
                    val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY_PLACEHOLDER")
                    mmkv.encode(selectedTypeKey, true)
                }
            }
            //篮球
            R.id.tvMatchTypeScore -> {
                // Football being selected means basketball is not, so this is the same guard as
                // the football branch, checked from the other tab's view.
                if (findViewById<TextView>(R.id.tvMatchTypeLive)?.isSelected == true) {
                    showMatchType(false)
                    val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY_PLACEHOLDER")
                    mmkv.encode(selectedTypeKey, false)
                }
            }
            //选好了
            R.id.tvConfirmSelect -> {
                val isFootball = findViewById<TextView>(R.id.tvMatchTypeLive)?.isSelected == true

                val scoreListFragment = if (isFootball) footballFragment else basketballFragment

                // A null tab or one that is not a ScoreListFragment returns without finishing,
                // leaving the screen open.
                if (scoreListFragment !is ScoreListFragment) {
                    return
                }
                // first selected match that has an id
                val matchId =
                    (scoreListFragment.adapter?.data as? List<MatchScoreAdapter.MatchItem2>)?.firstNotNullOfOrNull {
                        val match = it.match
                        if (match?.isSelected == true) it.match?.matchId?.toLong() else null
                    }
                // With no selected match the activity still finishes but sets no result, so the
                // caller gets the default cancelled result.
                if (matchId != null) {
                    val intent = Intent().apply {
                        putExtra(
                            "SELECT_LEAGUE_MATCH_ID",
                            matchId
                        )
                        // Sport code sent back: 1 for football, 2 for basketball.
                        putExtra(
                            "SELECT_LEAGUE_MATCH_TYPE",
                            if (isFootball) 1 else 2
                        )
                    }
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }
        }
    }

    private fun showMatchType(isFootball: Boolean) {
        if (isFootball) {
            if (footballFragment == null) {
                footballFragment =
                    ScoreListFragment.newInstance(
                        MatchLiveFragment.TabItem(
                            5,
                            getString(R.string.match_tab_football),
                            isSelectAble = true
                        )
                    )
            }
            // The other tab's fragment goes first and may still be null the first time this runs.
            switchFragment(basketballFragment, footballFragment)
        } else {
            if (basketballFragment == null) {
                basketballFragment =
                    ScoreListFragment.newInstance(
                        MatchLiveFragment.TabItem(
                            6,
                            getString(R.string.match_tab_basketball),
                            isSelectAble = true
                        )
                    )
            }
            switchFragment(footballFragment, basketballFragment)
        }
        // These flags are what onClick reads to know the active tab, so they are updated on every
        // switch.
        findViewById<TextView>(R.id.tvMatchTypeLive)?.isSelected = isFootball
        findViewById<TextView>(R.id.tvMatchTypeScore)?.isSelected = !isFootball
        // Listeners are set here rather than in initView, so they are set again on every call.
        findViewById<TextView>(R.id.tvMatchTypeLive)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvMatchTypeScore)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivMatchFilter)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirmSelect)?.setOnClickListener(this)


    }
}
