package com.evrobex.mitebex.activity.competitiondetails

import android.os.Bundle
import app.home.fragment.ProphesyFragment
import app.client.core.ui.BaseLiveActivity
import com.evrobex.mitebex.R

class LiveDetailProphesyActivity : BaseLiveActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_detail_prophesy)
        ProphesyFragment.matchIdKey()
        // Missing extras give 0 for the id and type, and null for the team names.
        val matchId = intent.getLongExtra("prophesy_match_id",0)
        ProphesyFragment.matchTypeKey()
        val fragment = ProphesyFragment.newInstance(null,
            matchId,
            intent.getIntExtra("prophesy_match_type",0),
            intent.getStringExtra("prophesy_home_team_name"),
            intent.getStringExtra("prophesy_away_team_name"))
        supportFragmentManager.beginTransaction().apply {
            k(R.id.fl_content,fragment)
            d()
        }
    }
}
