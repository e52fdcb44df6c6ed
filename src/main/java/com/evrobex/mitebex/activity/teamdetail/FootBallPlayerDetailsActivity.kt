/*
 * Shows one football player's details, fetched by the id passed in the launching intent. onCreate
 * sets the layout and the back button, initView attaches TransferInfoAdapter to the transfer list,
 * and loadData2 sends one request whose callback fills every section. The callback reads mAdapter,
 * so initView must have run before the response arrives. A null payload or a failed request hides
 * the scroll content and shows the status view's empty state instead.
 */
package com.evrobex.mitebex.activity.teamdetail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.anchor.detail.BaseActivity
import app.teamdetail.page.FootballAdvantageTagAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.FbPlayerDetailBeanResult
import com.evrobex.mitebex.model.TransferInfo
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.view.MarqueeTextView
import com.evrobex.mitebex.view.MultipleStatusView
import com.evrobex.mitebex.view.RadarView
import com.evrobex.mitebex.view.flowlayout.TagFlowLayout

class FootBallPlayerDetailsActivity : BaseActivity() {
    /**
     * Set only in initView; handleData reads it at the end to fill the transfer list, so it must
     * exist before the request completes.
     */
    lateinit var mAdapter: TransferInfoAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fb_player_details)
        // A non-null assertion here means the layout must contain ivBack, or onCreate throws.
        findViewById<ImageView>(R.id.ivBack)!!.setOnClickListener(this::onBackClick)
    }

    private fun onBackClick(v: View) {
        finish()
    }

    override fun initView() {
        mAdapter = TransferInfoAdapter()
        findViewById<RecyclerView>(R.id.rvTransferInfo)!!.layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.rvTransferInfo)!!.adapter = mAdapter
    }

    override fun loadData2() {
        val params = LinkedHashMap<String, Any>()
        // A missing extra is sent as an empty playerId rather than skipping the request.
        params["playerId"] = intent.getStringExtra("TEAM_DETAIL_PLAYER_ID") ?: ""
        LiveApi.instance.getSportsTeamInfo(getContext(), 9, params, object :
            ResultCallback<BaseResult>(FbPlayerDetailBeanResult::class.java) {
            override fun handleData(result: BaseResult) {
                val fbPlayerDetailBeanResult = result as FbPlayerDetailBeanResult
                val data = fbPlayerDetailBeanResult.data
                // With no data, the empty state replaces the content and the rest of the callback
                // is skipped, so no section is touched.
                if (data == null) {
                    findViewById<NestedScrollView>(R.id.svContent)?.visibility = View.GONE
                    findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                    return
                }
                // Success path: swap the status view back to content before the sections are
                // filled, so a reload after an empty result shows again.
                findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                findViewById<NestedScrollView>(R.id.svContent)?.visibility = View.VISIBLE
                // Without playerInfo, the header views keep their layout defaults rather than
                // getting "-" placeholders.
                if (data.playerInfo != null) {
                    findViewById<TextView>(R.id.tvPosition)?.text =
                        if (data.playerInfo?.position.isNullOrEmpty()) "-" else {
                            data.playerInfo?.position
                        }
                    findViewById<MarqueeTextView>(R.id.tvNameChs)?.text =
                        if (data.playerInfo?.nameChs.isNullOrEmpty()) "-" else {
                            data.playerInfo?.nameChs
                        }
                    findViewById<MarqueeTextView>(R.id.tvNameEn)?.text =
                        if (data.playerInfo?.nameEn.isNullOrEmpty()) "-" else {
                            data.playerInfo?.nameEn
                        }
                    // Unlike the other fields, birthday gets a label prefix; an empty or null
                    // birthday shows a bare "-".
                    findViewById<TextView>(R.id.tvBirthDate)?.text =
                        if (data.playerInfo?.birthday.isNullOrEmpty()) "-" else {
                            "生日：" + data.playerInfo?.birthday
                        }
                    findViewById<SimpleDraweeView>(R.id.sdvPlayerAvatar)?.setImageURI(data.playerInfo?.playerLogo)
                    findViewById<CustomTextView>(R.id.tvHeight)?.text =
                        if (data.playerInfo?.height.isNullOrEmpty()) "-" else data.playerInfo?.height
                    findViewById<CustomTextView>(R.id.tvWeight)?.text =
                        if (data.playerInfo?.weight.isNullOrEmpty()) "-" else data.playerInfo?.weight
                    findViewById<CustomTextView>(R.id.tvNum)?.text =
                        if (data.playerInfo?.number.isNullOrEmpty()) "-" else data.playerInfo?.number
                    findViewById<CustomTextView>(R.id.tvAnnualSalary)?.text =
                        if (data.playerInfo?.salary.isNullOrEmpty()) "-" else data.playerInfo?.salary
                }

                //设置雷达图数据
                val pointDef: Int = data.ability?.pointDef ?: 0
                val pointDri: Int = data.ability?.pointDri ?: 0
                val pointPac: Int = data.ability?.pointPac ?: 0
                val pointPas: Int = data.ability?.pointPas ?: 0
                val pointPhy: Int = data.ability?.pointPhy ?: 0
                val pointSho: Int = data.ability?.pointSho ?: 0
                // RadarView reads the scores by index, and this order (passing, dribbling,
                // defence, physical, pace, shooting) is not the order they are read above;
                // changing it moves values between the radar's axes.
                val scores = intArrayOf(pointPas, pointDri, pointDef, pointPhy, pointPac, pointSho)
                findViewById<RadarView>(R.id.radarView)!!.setData(scores)

                // A null list leaves the flow layout with a null adapter; an empty non-null list
                // still gets an adapter but is hidden just below.
                findViewById<TagFlowLayout>(R.id.flSpecial)!!.adapter =
                    data.special?.let { FootballAdvantageTagAdapter(it, this@FootBallPlayerDetailsActivity, R.drawable.football_ability_tag_special) }
                findViewById<TagFlowLayout>(R.id.flCharacter)!!.adapter =
                    data.character?.let { FootballAdvantageTagAdapter(it, this@FootBallPlayerDetailsActivity, R.drawable.football_ability_tag_character) }
                // An empty tag group is replaced by its fallback text view, so each group shows
                // either tags or text.
                if (data.special.isNullOrEmpty()) {
                    findViewById<TagFlowLayout>(R.id.flSpecial)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tvSpecial)?.visibility = View.VISIBLE
                }
                if (data.character.isNullOrEmpty()) {
                    findViewById<TagFlowLayout>(R.id.flCharacter)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tvCharacter)?.visibility = View.VISIBLE
                }
                // The whole style block is hidden only when both tag groups are empty; one
                // non-empty group keeps it visible.
                findViewById<LinearLayout>(R.id.ll_style)?.visibility =
                    if (data.character.isNullOrEmpty() && data.special.isNullOrEmpty()) View.GONE else {
                        View.VISIBLE
                    }

                findViewById<RelativeLayout>(R.id.rl_transfer)?.visibility =
                    if (data.transferInfo.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Even when transferInfo is null or empty and the section is hidden, the list is
                // still handed to the adapter.
                mAdapter.setList(data.transferInfo)
            }

            // Besides the base toast, a failed request falls back to the same empty state as a
            // null payload.
            override fun showErrorToast(code: Int?, message: String?) {
                super.showErrorToast(code, message)
                findViewById<NestedScrollView>(R.id.svContent)?.visibility = View.GONE
                findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
            }
        })
    }

    /**
     * Binds one transfer record per row of item_transfer_info.
     */
    class TransferInfoAdapter : BaseQuickAdapter<TransferInfo, BaseViewHolder>(R.layout.item_transfer_info) {
        override fun convert(holder: BaseViewHolder, item: TransferInfo) {
            // Year and fee share one view on two lines; for example, year 2020 and fee 5M show as
            // "2020" over "5M".
            holder.setText(R.id.tvYear, "${item.year}\n${item.transferFee}")
            holder.getView<SimpleDraweeView>(R.id.sdvFromGoLogo).setImageURI(item.fromGoLogo)
            holder.getView<SimpleDraweeView>(R.id.sdvFromToLogo).setImageURI(item.fromToLogo)
            holder.setText(R.id.tvFromGo, item.fromGo)
            holder.setText(R.id.tvFromTo, item.fromTo)
            // Rows alternate backgrounds by layout position: positions 0, 2, 4 get the light grey,
            // and 1, 3, 5 get white.
            if (holder.layoutPosition % 2 == 0) {
                holder.setBackgroundColor(R.id.ll, Color.parseColor("#FBFBFB"))
            } else {
                holder.setBackgroundColor(R.id.ll, Color.WHITE)
            }
        }
    }
}
