/*
 * Hosts a ProphesyFragment for one match, built from the match id, match type and team names
 * passed in the intent, and placed in fl_content.
 */
package com.evrobex.mitebex.activity.competitiondetails

import android.os.Bundle
import app.home.fragment.ProphesyFragment
import app.anchor.detail.BaseActivity
import com.evrobex.mitebex.R

class LiveDetailProphesyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_detail_prophesy)
        ProphesyFragment.getMatchIdKey()
        val matchId = intent.getLongExtra("prophesy_match_id",0)
        ProphesyFragment.getMatchTypeKey()
        val fragment = ProphesyFragment.newInstance(null,
            matchId,
            intent.getIntExtra("prophesy_match_type",0),
            intent.getStringExtra("prophesy_home_team_name"),
            intent.getStringExtra("prophesy_away_team_name"))
        // replace puts the fragment into fl_content in place of any fragment already there; commit
        // schedules the transaction asynchronously.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_content,fragment)
            commit()
        }
    }
}
