/*
 * Shows one match's radar feed: a header with both teams, the league and the kickoff time, and a
 * list of information entries drawn in two layouts. loadData2 requests the radar for gameId and
 * gameType, stores the team ids and logos, rebuilds items and hands them to the adapter. The team
 * buttons stay disabled until that response arrives. Tapping a child view in a type-1 row opens an
 * image preview, and in any other row it starts the live room screen. A gameType of 1 picks the
 * football background and team screen, and any other value picks basketball.
 */
package com.evrobex.mitebex.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.BasketBallTeamDetailActivity
import com.evrobex.mitebex.activity.teamdetail.FootBallTeamDetailActivity
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.model.Information
import com.evrobex.mitebex.model.RadarDetailBeanResult
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ImageEngine
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import kotlinx.android.synthetic.main.activity_radar_list_details.*
import org.jetbrains.anko.internals.AnkoInternals
import java.text.SimpleDateFormat
import java.util.Date

class RadarListDetailsActivity : BaseActivity() {
    /**
     * Read from the intent in onCreate; 1 means football here, and every other value is treated as
     * basketball.
     */
    var gameType = 1
    var gameId = 0L
    /**
     * Both ids stay empty until the radar response fills them, and openTeamDetail does nothing for
     * an empty id.
     */
    var homeId = ""
    var awayId = ""
    /**
     * Backing list reused on every response; it is cleared before refilling and then passed to the
     * adapter.
     */
    private val items = mutableListOf<RadarListItem>()
    private lateinit var mAdapter: RadarListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radar_list_details)
        gameType = intent.getIntExtra("COMMON_GAME_TYPE", 1)
        gameId = intent.getLongExtra("COMMON_GAME_ID", 0)
        // Disabled so a tap before the response cannot try to open a team screen; both are enabled
        // once radarInfo arrives.
        ivHome.setEnabled(false)
        ivAway.setEnabled(false)
        mAdapter = RadarListAdapter()
        recyclerView?.setAdapter(mAdapter)
        recyclerView?.setLayoutManager(LinearLayoutManager(getContext()))
        if (gameType == 1) {
            ivBg.setImageResource(R.mipmap.radar_list_details_bg)
        } else {
            ivBg.setImageResource(R.mipmap.radar_list_details_basketball_bg)
        }
        // Only views registered here trigger the child click listener below.
        mAdapter.addChildClickViewIds(R.id.tvAttention, R.id.ivLookImage)
        // Type-1 rows react only to ivLookImage, so tvAttention does nothing there. Any registered
        // view in a row of another type opens the live room.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.data[position]
            if (item.itemType == 1) {
                when (view.id) {
                    R.id.ivLookImage -> {
                        val selectList: MutableList<LocalMedia> = java.util.ArrayList()
                        val localMedia = LocalMedia()
                        // The preview gets a one-item list built from the entry's image, with an
                        // empty path when the image is missing, and opens at index 0.
                        localMedia.path = item.information?.image ?: ""
                        selectList.add(localMedia)
                        if (selectList.size > 0) {
                            val path = "${getContext().getExternalFilesDir(null)?.absolutePath}/images/"
                            PictureSelector.create(this@RadarListDetailsActivity)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(ImageEngine.getInstance())
                                .compressSavePath(path)
                                .openExternalPreview(0, selectList)
                        }
                    }
                }
            } else {
                // The flag is read from MMKV once and cached afterwards
                if (KeyAccessChecker.exKeyFlag == null) {
                    KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "")
                        .decodeBool("is_ex_key", false)
                }
                // A stored flag of true opens the room at index 0, and false opens it at index 2.
                val roomIndex = if (KeyAccessChecker.exKeyFlag!!) 0 else 2
                AnkoInternals.internalStartActivity(
                    getContext(),
                    LiveDetailActivity::class.java,
                    arrayOf(
                        "room_id_key" to item.information?.roomId?.toLong(),
                        "room_index_key" to roomIndex
                    )
                )
            }
        }
        ivBack?.setOnClickListener { onBackClick(it) }
        ivShare?.setOnClickListener { onShareClick(it) }
        tvSeeData?.setOnClickListener { onSeeDataClick(it) }
        ivHome?.setOnClickListener { onHomeClick(it) }
        ivAway?.setOnClickListener { onAwayClick(it) }
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onShareClick(view: View) {
        // Shows the default share dialog under an empty tag, then records a "Share" event with an
        // empty label.
        ShareDialogFragment.newInstance(ShareDialogFragment.ShareBean.createDefault())
            .show(supportFragmentManager,"")
        StatService.onEvent(getContext(), "Share", "")
    }

    fun onSeeDataClick(view: View) {
        val gameId: Long? = this.gameId
        val gameType: Int? = this.gameType
        if (gameType != null && gameId != null) {
            // Opens competition details with the same id and type keys that onCreate read from
            // this activity's intent.
            AnkoInternals.internalStartActivity(
                this,
                CompetitionDetailsActivity::class.java,
                arrayOf<Pair<String, Any?>>("COMMON_GAME_ID" to gameId, "COMMON_GAME_TYPE" to gameType)
            )
        }
    }

    fun onHomeClick(view: View) {
        openTeamDetail(homeId)
    }

    fun onAwayClick(view: View) {
        openTeamDetail(awayId)
    }

    /**
     * Picks the football screen for gameType 1 and the basketball screen otherwise; a null or
     * empty id is ignored in both cases.
     */
    private fun openTeamDetail(teamId: String?) {
        if (gameType == 1) {
            if (!teamId.isNullOrEmpty()) {
                AnkoInternals.internalStartActivity(
                    getContext(),
                    FootBallTeamDetailActivity::class.java,
                    arrayOf<Pair<String, Any?>>("TEAM_DETAIL_ID" to teamId)
                )
            }
        } else {
            if (!teamId.isNullOrEmpty()) {
                AnkoInternals.internalStartActivity(
                    getContext(),
                    BasketBallTeamDetailActivity::class.java,
                    arrayOf<Pair<String, Any?>>("TEAM_DETAIL_ID" to teamId)
                )
            }
        }
    }

    /**
     * The empty state depends only on the information list. The header can still be filled from
     * radarInfo while the empty view is showing.
     */
    override fun loadData2() {
        val map = mutableMapOf<String, Any>("matchId" to gameId, "matchType" to gameType)
        LiveApi.instance.getRadar(getContext(),
            2,
            map,
            object : ResultCallback<RadarDetailBeanResult>(RadarDetailBeanResult::class.java) {
                override fun handleData(response: RadarDetailBeanResult) {
                    if (response.data?.information.isNullOrEmpty()) {
                        multipleStatusView?.showEmpty()
                    } else {
                        multipleStatusView?.showContent()
                    }
                    response.data?.radarInfo?.let {
                        ivHome?.setEnabled(true)
                        ivAway?.setEnabled(true)
                        homeId = it.homeId ?: ""
                        awayId = it.awayId ?: ""
                        ivHome?.setImageURI(it.homeLogo)
                        ivAway?.setImageURI(it.awayLogo)
                        tvHome?.setText(it.homeName)
                        tvAway?.setText(it.awayName)
                        val formatter = SimpleDateFormat("MM-dd HH:mm")
                        // gtime is in seconds and is multiplied into milliseconds, so 90 becomes
                        // 90000 ms. A missing gtime formats epoch zero in the device time zone.
                        val date = formatter.format(Date((it.gtime ?: 0L) * 1000))
                        tvTime?.setText(it.league + " " + date)
                    }
                    // Cleared first so that repeated loads replace the rows instead of appending
                    // duplicates.
                    items.clear()
                    response.data?.information?.forEach {
                        // The entry's type becomes the row's itemType and picks its layout; a
                        // missing type becomes 0.
                        items.add(RadarListItem(it.type ?: 0).apply {
                            this.information = it
                        })
                    }
                    mAdapter.setList(items)
                }

                // On failure the base toast is shown first, then the empty view.
                override fun showErrorToast(code: Int?, message: String?) {
                    super.showErrorToast(code, message)
                    multipleStatusView?.showEmpty()
                }
            })
    }

    /**
     * Maps itemType 1 to radar_item1 and 2 to radar_item2. Both layouts share the timeline views
     * and the tvDate field set at the top of convert.
     */
    class RadarListAdapter: BaseMultiItemQuickAdapter<RadarListItem, BaseViewHolder>() {

        init {
            addItemType(1, R.layout.radar_item1)
            addItemType(2, R.layout.radar_item2)
        }

        override fun convert(holder: BaseViewHolder, item: RadarListItem) {
            // Timeline edges by position: with three rows, row 0 hides vTop (invisible, keeping
            // its space) and shows view1, and row 2 drops vBottom entirely.
            holder.setVisible(R.id.vTop, holder.layoutPosition != 0)
            holder.setGone(R.id.vBottom, holder.layoutPosition == data.size - 1)
            holder.setGone(R.id.view1, holder.layoutPosition != 0)
            val formatter = SimpleDateFormat("MM-dd HH:mm")
            // createdAt is also in seconds, and a missing value shows epoch zero.
            holder.setText(R.id.tvDate, formatter.format(Date((item.information?.createdAt ?: 0L) * 1000)))
            when(item.itemType) {
                1 -> {
                    holder.setText(R.id.tvTitle, item.information?.content)
                    val ivLookImage = holder.getView<SimpleDraweeView>(R.id.ivLookImage)
                    // The preview icon is hidden for entries with no image, so its child click
                    // cannot fire for them.
                    if (item.information?.image.isNullOrEmpty()) {
                        ivLookImage.setVisibility(View.GONE)
                    } else {
                        ivLookImage.setVisibility(View.VISIBLE)
                        ivLookImage.setImageURI(item.information?.image)
                    }
                }
                2 -> {
                    holder.getView<SimpleDraweeView>(R.id.ivAvatar).setImageURI(item.information?.avatar)
                    holder.setText(R.id.tvName, item.information?.nickname)
                    holder.setText(R.id.tvTeam, item.information?.label)
                    // Appends a percent sign to the weekly win rate, so 65 is shown as "65%".
                    holder.setText(R.id.tvRate, "" + item.information?.weekWinrate + "%")
                    holder.setText(R.id.tvMatch, item.information?.title)
                }
            }
        }

    }

    /**
     * itemType is fixed when the item is created and decides both the layout and the click branch.
     */
    class RadarListItem constructor(override val itemType: Int) : MultiItemEntity {
        var information: Information? = null
    }
}
