/*
 * Edits match-score preferences held in one ScoreSettingBean, which is loaded from
 * MatchScoreManager when the activity is constructed and saved back on every onPause. initView
 * copies the bean into six switches and two text views. Switch clicks flip the matching bean
 * field, and each text view opens a ListChoiceFragment whose choice comes back through
 * onItemSelected. The languageMode flag is set just before each dialog is shown and tells
 * onItemSelected which setting the chosen position belongs to.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.anchor.detail.BaseActivity
import app.ui.dialog.ListChoiceFragment
import app.live.util.MatchScoreManager
import app.live.util.OnePassLoginHelper
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ScoreSettingBean
import com.evrobex.mitebex.widgets.SettingBackgroundView

class ScoreSettingActivity : BaseActivity(), ListChoiceFragment.ChoiceListener{


    /**
     * Changed in place by the handlers below; nothing is persisted until onPause.
     */
    private val scoreSetting : ScoreSettingBean = MatchScoreManager.instance.loadSetting()
    private val matchFilterNames = arrayOf("全部比赛" , "关注比赛")
    private val languageNames = arrayOf("简体中文" , "繁体中文")
    /**
     * True while the open dialog is the language list, false for the prompt-range list.
     */
    private var languageMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492904)

        findViewById<SwitchCompat>(R.id.switchSound)?.setOnClickListener(this::toggleSound)
        findViewById<SwitchCompat>(R.id.switchShock)?.setOnClickListener(this::toggleShock)
        findViewById<SwitchCompat>(R.id.switchRank)?.setOnClickListener(this::toggleRank)
        findViewById<SwitchCompat>(R.id.switchCard)?.setOnClickListener(this::toggleCard)
        findViewById<SwitchCompat>(R.id.switchIndex)?.setOnClickListener(this::toggleIndex)
        findViewById<SwitchCompat>(R.id.switchHalf)?.setOnClickListener(this::toggleHalf)
        findViewById<TextView>(R.id.tvPromptType)?.setOnClickListener(this::showPromptDialog)
        findViewById<TextView>(R.id.tvLanguage)?.setOnClickListener(this::showLanguageDialog)
    }

    override fun initView() {
        findViewById<SettingBackgroundView>(R.id.sbvTitleView)?.setTitle("设置")
        findViewById<SwitchCompat>(R.id.switchSound)?.isChecked = scoreSetting.sound
        findViewById<SwitchCompat>(R.id.switchShock)?.isChecked = scoreSetting.shock
        findViewById<SwitchCompat>(R.id.switchRank)?.isChecked = scoreSetting.rank
        findViewById<SwitchCompat>(R.id.switchCard)?.isChecked = scoreSetting.card
        findViewById<SwitchCompat>(R.id.switchIndex)?.isChecked = scoreSetting.index
        findViewById<SwitchCompat>(R.id.switchHalf)?.isChecked = scoreSetting.half
        // A prompt of 1 shows the second filter label; 0 or any other value shows the first.
        findViewById<TextView>(R.id.tvPromptType)?.text =
            if (scoreSetting.prompt == 1) "关注比赛" else "全部比赛"
        // Only language values 0 and 1 are handled; any other value leaves the layout's default
        // text.
        when(scoreSetting.language){
            0 -> findViewById<TextView>(R.id.tvLanguage)?.text = "简体中文"
            1 -> findViewById<TextView>(R.id.tvLanguage)?.text = "繁体中文"
        }
    }

    /**
     * Each toggle flips the bean field instead of reading isChecked. The field and the switch stay
     * in step only because initView first set each switch from that same field.
     */
    private fun toggleSound(v : View){
        scoreSetting.sound = !scoreSetting.sound
    }
    private fun toggleShock(v : View){
        scoreSetting.shock = !scoreSetting.shock
    }
    private fun toggleRank(v : View){
        scoreSetting.rank = !scoreSetting.rank
    }
    private fun toggleCard(v : View){
        scoreSetting.card = !scoreSetting.card
    }
    private fun toggleIndex(v : View){
        scoreSetting.index = !scoreSetting.index
    }
    private fun toggleHalf(v : View){
        scoreSetting.half = !scoreSetting.half
    }
    private fun showPromptDialog(v : View){
        languageMode = false
        val frag = ListChoiceFragment.newInstance("提示范围" , matchFilterNames)
        frag.show(supportFragmentManager , "ScoreSettingActivity")
    }
    private fun showLanguageDialog(v : View){
        languageMode = true
        val frag = ListChoiceFragment.newInstance("语言设置" , languageNames)
        frag.show(supportFragmentManager , "ScoreSettingActivity")
    }

    /**
     * The position indexes languageNames or matchFilterNames depending on languageMode, so each
     * array must match the list handed to its dialog.
     */
    override fun onItemSelected(position: Int) {
        if (languageMode){
            scoreSetting.language = position
            findViewById<TextView>(R.id.tvLanguage)?.text = languageNames[position]
        } else{
            if (!UserSession.instance.hasUserInfo()) {
                // Without a signed-in user, choosing position 1 opens the login page and leaves
                // prompt unchanged, while position 0 is applied normally.
                if (position != 0){
                    OnePassLoginHelper.goToLoginPage(this)
                } else{
                    scoreSetting.prompt = position
                    findViewById<TextView>(R.id.tvPromptType)?.text = matchFilterNames[position]
                }
            } else {
                scoreSetting.prompt = position
                findViewById<TextView>(R.id.tvPromptType)?.text = matchFilterNames[position]
            }
        }
    }
    /**
     * Saving here stores the edits whenever the screen goes to the background or closes.
     */
    override fun onPause() {
        super.onPause()
        MatchScoreManager.instance.saveSetting(scoreSetting)
    }
}
