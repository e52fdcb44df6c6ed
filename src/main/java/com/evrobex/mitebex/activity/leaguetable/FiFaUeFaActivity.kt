/*
 * Shows a ranking table for a team or competition passed in the launching intent, under a
 * collapsing header whose back button, title and logo slide and shrink as the app bar scrolls.
 * onCreate does all the work in order: it reads the two parcelable extras, derives fixed movement
 * ratios, attaches the offset listener, fills a RankingAdapter with the full rankings, sets title,
 * logo and update time, and installs a text watcher. On each keystroke the watcher rebuilds a
 * filtered list from fifaData and replaces the adapter contents.
 */
package com.evrobex.mitebex.activity.leaguetable

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout

import app.anchor.detail.BaseActivity
import app.score.adapter.RankingAdapter

import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.HomeDataFifaBean
import com.evrobex.mitebex.model.Ranking

import kotlinx.android.synthetic.main.activity_fifa.*

import java.text.SimpleDateFormat

class FiFaUeFaActivity : BaseActivity() {
    private var fifaData: HomeDataFifaBean? = null
    private var teamBean: HomeDataBeanItem? = null
    lateinit var fifaAdapter: RankingAdapter

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fifa)
        teamBean = intent.getParcelableExtra("HOME_DATA_TEAM_BEAN")
        fifaData = intent.getParcelableExtra("HOME_DATA_FIFA_UEFA_DATA_INFO")
        // Each ratio is a view's travel distance divided by dp200, so the movement scales with the
        // app bar offset; backTrans is always 1 because it divides dp200 by itself.
        val ivMaxSize = resources.getDimension(R.dimen.dp200)
        val backTrans = resources.getDimension(R.dimen.dp200) / ivMaxSize
        val title2Trans = resources.getDimension(R.dimen.dp25) / ivMaxSize
        val title1Trans = resources.getDimension(R.dimen.dp350) / ivMaxSize
        val logoTrans1 = resources.getDimension(R.dimen.dp122) / ivMaxSize
        val logoTrans2 = resources.getDimension(R.dimen.dp282) / ivMaxSize
        // Move the header views and shrink the logo as the app bar collapses
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, i ->
            val scale = ((-i).toFloat()) / ivMaxSize
            val change = 1f - scale
            ivBack.translationY = -(i * backTrans)
            tvTitle.translationY = -(i * title2Trans)
            // A negative i gives a negative translationX, moving the title left, while the negated
            // products on the Y lines move the views down.
            tvTitle.translationX = i * title1Trans
            ivLogoBg.translationY = -(i * logoTrans2)
            ivLogoBg.translationX = i * logoTrans1
            sdvLogo.translationY = -(i * logoTrans2)
            sdvLogo.translationX = i * logoTrans1
            // The logo and its background shrink with change but never below 0.325, reached once
            // the bar has collapsed 67.5% of ivMaxSize.
            if (change > 0.325f) {
                sdvLogo.scaleX = change
                sdvLogo.scaleY = change
                ivLogoBg.scaleX = change
                ivLogoBg.scaleY = change
            } else {
                sdvLogo.scaleX = 0.325f
                sdvLogo.scaleY = 0.325f
                ivLogoBg.scaleX = 0.325f
                ivLogoBg.scaleY = 0.325f
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        fifaAdapter = RankingAdapter()
        recyclerView.adapter = fifaAdapter
        // The safe call passes null to setList when the intent carried no fifa data.
        fifaAdapter.setList(fifaData?.rankings)
        tvDate.visibility = View.GONE
        tvTitle.setText(teamBean?.name)
        sdvLogo.setImageURI(teamBean?.logo)
        fifaData?.let {
            it.updatedAt?.let { updatedAt ->
                tvLatestUpdate.setText(
                    "最后更新：" + SimpleDateFormat("yyyy-MM-dd HH:mm").format(updatedAt.toLong() * 1000)
                )
            }
        }
        ivBack.setOnClickListener { finish() }
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val search = s.toString()
                // item stays null when fifaData or its rankings are null, so the adapter is given
                // null rather than an empty list.
                var item: ArrayList<Ranking>? = null
                fifaData?.let {
                    it.rankings?.let {
                        item = ArrayList<Ranking>()
                        for (child in it) {
                            // The match is a case-sensitive substring test on nameChs, and an
                            // empty query matches every row, restoring the full list.
                            if (child.nameChs.contains(search)) {
                                item?.add(child)
                            }
                        }
                    }
                }
                fifaAdapter.setList(item as MutableList<Ranking>?)
            }

        })
    }

}
