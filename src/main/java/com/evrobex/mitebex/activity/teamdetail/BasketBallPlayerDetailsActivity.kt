/*
 * Shows one basketball player's details and ability scores. onCreate inflates the layout and wires
 * the back button, and initView builds a three-column grid for the ability cells. loadData2 sends
 * the player id from the launching intent through LiveApi, then fills the header texts and avatar
 * or switches the status view to its error state. Every view lookup goes through findViewCached,
 * which keeps found views in viewCache, and handleData relies on initView having already set
 * mAdapter.
 */
package com.evrobex.mitebex.activity.teamdetail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.Ability
import com.evrobex.mitebex.model.BkPlayerDetailBeanResult
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.view.MarqueeTextView
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.view.PolygonSettingView
import app.live.widget.GridSpacingItemDecoration
import common.util.DensityUtils

class BasketBallPlayerDetailsActivity : BaseActivity() {
    /**
     * Keyed by view id. Only non-null results are stored, so an id missing from the layout is
     * searched again on every call.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Assigned in initView and used again in handleData. Reading it before initView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: PlayerAbilityAdapter

    override fun initView() {
        mAdapter = PlayerAbilityAdapter()
        (findViewCached(R.id.recyclerView) as RecyclerView).layoutManager =
            GridLayoutManager(getContext(), 3)
        // The 20 dp gap is converted to pixels for the current screen density.
        val space = DensityUtils.dp2px(getContext(), 20.0)
        (findViewCached(R.id.recyclerView) as RecyclerView)
            .addItemDecoration(GridSpacingItemDecoration(3, space, true))
        (findViewCached(R.id.recyclerView) as RecyclerView).adapter = mAdapter
    }

    override fun loadData2() {
        val params = mutableMapOf<String, Any>()
        // A missing extra becomes an empty string, and the request is still sent with it.
        val playerId = intent.getStringExtra("TEAM_DETAIL_PLAYER_ID") ?: ""
        params["playerId"] = playerId

        // Sends request type 8 with playerId as the only parameter. The reply is parsed into
        // BkPlayerDetailBeanResult.
        LiveApi.getSportsTeamInfo(getContext(), 8, params,
            object : ResultCallback<BkPlayerDetailBeanResult>(BkPlayerDetailBeanResult::class.java) {
                override fun onError(code: Int?, msg: String?) {
                    super.onError(code, msg)
                    (findViewCached(R.id.multipleStatusView) as MultipleStatusView?)?.showError()
                }

                override fun handleData(response: BkPlayerDetailBeanResult) {
                    val data = response.data
                    val playerInfo = data?.playerInfo
                    // Content shows only when both data and playerInfo exist. If either is null,
                    // the error view is shown instead.
                    if (data == null || playerInfo == null) {
                        (findViewCached(R.id.multipleStatusView) as MultipleStatusView?)?.showError()
                    } else {
                        (findViewCached(R.id.multipleStatusView) as MultipleStatusView?)?.showContent()
                        // 球员位置
                        val tvPostion = findViewCached(R.id.tvPosition) as TextView?
                        tvPostion?.text = if (playerInfo.position.isNullOrEmpty()) "-" else playerInfo.position
                        // 球员名 zh
                        (findViewCached(R.id.tvNameChs) as MarqueeTextView?)?.text = if (playerInfo.nameChs.isNullOrEmpty()) "-" else playerInfo.nameChs
                        // 球员名 en
                        (findViewCached(R.id.tvNameEn) as MarqueeTextView?)?.text = if (playerInfo.nameEn.isNullOrEmpty()) "-" else playerInfo.nameEn
                        // 生日
                        val tvBirthDate = findViewCached(R.id.tvBirthDate) as TextView?
                        val birthDate =
                            if (playerInfo.birthday.isNullOrEmpty()) "-" else "生日：" + playerInfo.birthday
                        tvBirthDate?.text = birthDate
                        // 头像
                        findViewCached(R.id.sdvPlayerAvatar)?.let { it as SimpleDraweeView }
                            ?.setImageURI(playerInfo.playerLogo)
                        // 身高
                        findViewCached(R.id.tvHeight)?.let { it as CustomTextView }?.text = if (playerInfo.height.isNullOrEmpty()) "-" else playerInfo.height
                        // 体重
                        findViewCached(R.id.tvWeight)?.let { it as CustomTextView }?.text = if (playerInfo.weight.isNullOrEmpty()) "-" else playerInfo.weight
                        // 号码
                        findViewCached(R.id.tvNum)?.let { it as CustomTextView }?.text = if (playerInfo.number.isNullOrEmpty()) "-" else playerInfo.number
                        // 年薪
                        findViewCached(R.id.tvAnnualSalary)?.let { it as CustomTextView }?.text = if (playerInfo.salary.isNullOrEmpty()) "-" else playerInfo.salary
                    }

                    //更新雷达图数据
                    val abilities = data?.abilitys
                    // This runs in both branches, so the grid is updated even after showError.
                    // When data is null, null is passed to setList.
                    mAdapter.setList(abilities)

                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basketball_player_details)
        (findViewCached(R.id.ivBack) as ImageView).setOnClickListener { v: View -> closeSelf(this, v) }
    }

    /**
     * The view argument is unused, and the activity is simply finished.
     */
    private fun closeSelf(activity: BasketBallPlayerDetailsActivity, view: View) {
        activity.finish()
    }

    /**
     * Items are typed Any and cast to Ability in convert, so any other item type throws
     * ClassCastException.
     */
    class PlayerAbilityAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.recycler_item_player_ability) {
        override fun convert(holder: BaseViewHolder, item: Any) {
            item as Ability
            holder.getView<PolygonSettingView>(R.id.psvChart)
                .apply {
                    // An empty value, "0.0" or "0" counts as no score and is drawn gray with "-".
                    // "7.5" is drawn green and shown as is, and "0.00" matches neither zero form,
                    // so it is drawn green too.
                    if (item.value.isNullOrEmpty() || "0.0" == item.value || "0" == item.value) {
                        setViewColor(Color.parseColor("#CCCCCC"))
                        holder.setText(R.id.tvValue, "-")
                    } else {
                        setViewColor(Color.parseColor("#4CAF50"))
                        holder.setText(R.id.tvValue, item.value)
                    }
                }
            // The name is set whether or not a score exists.
            holder.setText(R.id.tvName, item.name)
        }
    }

    /**
     * The first call for an id uses findViewById. Later calls return the stored view without
     * searching again.
     */
    fun findViewCached(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById<View>(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }
}
