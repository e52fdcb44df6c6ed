/*
 * Shows one game's lineup: the starters are drawn on a field view, the substitutes appear in two
 * lists, and a share action saves the field as an image. initView sets up the views, adapters,
 * logos and listeners, and loadData fetches the lineup by the game id that newInstance stored in
 * the arguments. loadData then passes the result to the field view and both adapters. All view
 * lookups go through findCachedView, which keeps each found view in viewCache until the view is
 * destroyed. loadData uses homeAdapter and awayAdapter, so initView must run before loadData.
 */
package app.basketball.lineup

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.ui.dialog.PlayerDetailFragment
import app.ui.dialog.ShareBitmapDialog
import app.competition.adapter.PlayerMsgAdapter
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.KeyAccessChecker
import app.live.util.ActivityJumpGuard
import app.live.util.ResultCallback
import com.baidu.mobstat.StatService
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.LineupResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerMsg
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.widgets.FootballFieldView
import com.evrobex.mitebex.widgets.LoadingHeader
import com.evrobex.mitebex.widgets.StateView
import java.io.File
import java.io.FileOutputStream

class LineupFragment : BaseFragment(R.layout.fragment_lineup) {
    companion object {
        /**
         * The argument keys must match the ones read in loadData and initView, where a missing
         * game id falls back to 0.
         */
        @JvmStatic
        fun newInstance(gameId: Long,
                        infoBean: BallInfoBean) =
                LineupFragment().apply {
                    arguments = Bundle().apply {
                        putLong("COMPETITION_FRAGMENT_GAMEID", gameId)
                        putParcelable("COMPETITION_FRAGMENT_BALLINFOBEAN", infoBean)
                    }
                }
    }
    /**
     * Both adapters are assigned in initView, and touching them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeAdapter: PlayerMsgAdapter
    lateinit var awayAdapter: PlayerMsgAdapter

    // Views looked up by id, kept until the view is destroyed
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * The cache is cleared after super, so a recreated view hierarchy gets fresh lookups instead
     * of views from the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The cache is checked first, and on a miss the current root view is searched. Only found
     * views are stored, so an unknown id, or a call with no root view, returns null and is
     * searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        val cache = viewCache
        var view = cache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id)
            if (view == null) {
                return null
            }
            cache[id] = view
        }
        return view
    }

    override fun loadData() {
        // The game id comes from the arguments, or 0 if absent. The callback is built with
        // LineupResultBean's class, which is why handleData can cast the result to that type.
        LiveApi.getFbGameData(context, mapOf(Pair("gameId", arguments?.getLong("COMPETITION_FRAGMENT_GAMEID") ?: 0L)), 2, object : ResultCallback<BaseResult>(LineupResultBean::class.java) {
            override fun handleData(baseResult: BaseResult) {
                baseResult as LineupResultBean
                val lineupBean = baseResult.data
                if (lineupBean != null) {
                    // Content is shown when any one of the four lists is non-empty, so a game with
                    // only substitutes still hides the empty state. If all four are null or empty,
                    // the empty icon is shown.
                    if (!lineupBean.home_lineup.isNullOrEmpty() || !lineupBean.away_lineup.isNullOrEmpty()
                            || !lineupBean.home_backup.isNullOrEmpty() || !lineupBean.away_backup.isNullOrEmpty()) {
                        (findCachedView(R.id.ffvLineupFiled) as FootballFieldView?)?.let {
                            // The field view gets the lineup and the child fragment manager here.
                            // bindLineupData is posted only when viewWidth is already positive,
                            // and nothing else in this method calls it.
                            it.fragmentManager = childFragmentManager
                            it.lineup = lineupBean
                            if (it.viewWidth > 0) {
                                it.post { it.bindLineupData() }
                            }
                        }

                        // The adapters receive only the substitutes, since the starters go to the
                        // field view.
                        homeAdapter.setList(lineupBean.home_backup)
                        awayAdapter.setList(lineupBean.away_backup)

                        // A click opens the player detail dialog only for a player whose
                        // player_detail is non-null. Clicks on other rows do nothing. Each load
                        // sets the listener again, replacing the earlier one.
                        homeAdapter.setOnItemClickListener { adapter, _, i ->
                            (adapter.data[i] as PlayerMsg).let {
                                it.player_detail?.let {
                                    PlayerDetailFragment.newInstance(adapter.data[i] as PlayerMsg).show(childFragmentManager, "football_player")
                                }
                            }
                        }

                        // This is the away list's copy of the home click handling.
                        awayAdapter.setOnItemClickListener { adapter, _ , i ->
                            (adapter.data[i] as PlayerMsg).let {
                                it.player_detail?.let {
                                    PlayerDetailFragment.newInstance(adapter.data[i] as PlayerMsg).show(childFragmentManager, "football_player")
                                }
                            }
                        }
                        (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.hide()
                    } else {
                        (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.showWithIcon()
                    }
                } else {
                    (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.showWithIcon()
                }

                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(true)
            }

            // On failure the error state is shown and the refresh ends as unsuccessful. The
            // success path above always ends it as successful, even when the data is empty.
            override fun showErrorToast(errorCode: Int?, msg: String?) {
                super.showErrorToast(errorCode, msg)
                (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.showError()
                (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(false)
            }
        })
    }

    override fun initView() {

        val ballInfoBean = arguments?.getParcelable<BallInfoBean>("COMPETITION_FRAGMENT_BALLINFOBEAN")
        // The flag is read from storage once and then kept
        if (KeyAccessChecker.exKeyFlag == null) {
            // The flag lives in a static field of KeyAccessChecker, so every instance shares the
            // first value read. The !! throws if defaultMMKV returns null.
            KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "<CRYPT_KEY>")!!.decodeBool("is_ex_key", false)
        }
        // A true flag hides the share button, and false or the default shows it.
        if (KeyAccessChecker.exKeyFlag!!) {
            (findCachedView(R.id.tvShareLineup) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.tvShareLineup) as TextView).visibility = View.VISIBLE
        }

        ballInfoBean?.let {
            // Only the first character of each team name is shown. A null or empty name sets the
            // text to null.
            val homeTeamName = it.home_team_name?.let { if (it.isNotEmpty()) it[0] else null }
            val awayTeamName = it.away_team_name?.let { if (it.isNotEmpty()) it[0] else null }
            (findCachedView(R.id.ffvLineupFiled) as FootballFieldView?)?.let { ffv ->
                (ffv.findCachedChild(R.id.tvHomeTeamName) as TextView?)?.let { tv ->
                    tv.text = homeTeamName
                }

                (ffv.findCachedChild(R.id.tvAwayTeamName) as TextView?)?.let { tv ->
                    tv.text = awayTeamName
                }
            }
        }

            ballInfoBean?.let {
                (findCachedView(R.id.ffvLineupFiled) as FootballFieldView?)?.let { ffv ->
                    val homeTeamCrest = it.home_team_logo
                    val awayTeamCrest = it.away_team_logo
                    // Logos are set only when isAllowedCode5001 returns true. Otherwise the logo
                    // views are left untouched.
                    if (KeyAccessChecker.isAllowedCode5001()) {
                        // Logos are loaded as thumbnails of the given size
                        (ffv.findCachedChild(R.id.sdvFieldHomeTeamLogo) as SimpleDraweeView?)?.let { sdv ->
                            sdv.setImageURI(if (homeTeamCrest != null) "$homeTeamCrest?imageMogr2/thumbnail/54x54" else homeTeamCrest)
                        }

                        (ffv.findCachedChild(R.id.sdvFieldAwayTeamLogo) as SimpleDraweeView?)?.let { sdv ->
                            sdv.setImageURI(if (awayTeamCrest != null) "$awayTeamCrest?imageMogr2/thumbnail/54x54" else awayTeamCrest)
                        }

                        (ffv.findCachedChild(R.id.sdvHomeTeamLogo) as SimpleDraweeView?)?.let { sdv ->
                            sdv.setImageURI(if (homeTeamCrest != null) "$homeTeamCrest?imageMogr2/thumbnail/96x96" else homeTeamCrest)
                        }

                        (ffv.findCachedChild(R.id.sdvAwayTeamLogo) as SimpleDraweeView?)?.let { sdv ->
                            sdv.setImageURI(if (awayTeamCrest != null) "$awayTeamCrest?imageMogr2/thumbnail/96x96" else awayTeamCrest)
                        }
                    }
                }
            }

        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.let {
            // Pull-to-refresh reruns loadData, and the callbacks there end the refresh.
            it.setOnRefreshListener {
                loadData()
            }
        }

        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.let {
            it.setRefreshHeader(LoadingHeader(attachedContext))
        }

        (findCachedView(R.id.tvShareLineup) as TextView).setOnClickListener {
            // Ignore a second click on the same view within one second
            val clickedId = it.id
            val now = System.currentTimeMillis()
            // The check reads shared state in ActivityJumpGuard. For example, an accepted click
            // at 10000 ms makes a click at 10800 ms ignored, while one at 11000 ms is accepted. An
            // ignored click does not move the time, so the window counts from the last accepted
            // click.
            if (ActivityJumpGuard.lastViewId == clickedId && now - ActivityJumpGuard.lastClickTime < 1000L) {
                return@setOnClickListener
            }
            ActivityJumpGuard.lastViewId = clickedId
            ActivityJumpGuard.lastClickTime = now

            // An analytics event is recorded for every accepted click, even when no image comes
            // out of it.
            StatService.onEvent(attachedContext, "LineupShare", "阵容-分享")

            var shareImagePath: String? = null
            val bitmap: Bitmap?
            val fieldView = findCachedView(R.id.ffvLineupFiled) as FootballFieldView?
            val myContext = context
            // Sharing needs both the field view and an attached context. Without either, the click
            // ends after the event.
            if (fieldView != null && myContext != null) {
                val fieldBackgroundColor = myContext.resources.getColor(R.color.colorLineupFieldBackground)
                val viewWidth = fieldView.width
                val viewHeight = fieldView.height
                // The bitmap matches the view size, and a view not yet laid out (zero width or
                // height) yields no bitmap and no share. The background colour is drawn first so
                // that areas the view leaves transparent get the field colour, since JPEG keeps no
                // transparency.
                bitmap = if (viewWidth > 0 && viewHeight > 0) {
                    val mesBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(mesBitmap)
                    canvas.drawColor(fieldBackgroundColor)
                    fieldView.draw(canvas)
                    mesBitmap
                } else {
                    null
                }

                val bContext = context
                if (bitmap != null) {
                    try {
                        // The image goes to share_images in the app's external files directory
                        // under a fixed name, so each share overwrites the last one.
                        val rootDir = File(bContext?.getExternalFilesDir(null)?.absolutePath + "/share_images/")
                        if (!rootDir.exists()) {
                            rootDir.mkdirs()
                        }
                        val fileName = "field.jpg"
                        val saveFile = File(rootDir.path, fileName)
                        if (saveFile.exists()) {
                            saveFile.delete()
                        }
                        // use closes the stream even if compress throws. The quality is 90 on the
                        // 0 to 100 scale.
                        val fos = FileOutputStream(saveFile)
                        fos.use {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                            fos.flush()
                        }
                        // The path is set only after the write finishes. Any exception leaves it
                        // null, and then no dialog opens.
                        shareImagePath = saveFile.absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The dialog gets the saved file's path under "bk_path_param".
                shareImagePath?.let { path ->
                    ShareBitmapDialog().apply {
                        arguments = Bundle().apply {
                            putString("bk_path_param", path)
                        }
                    }.show(childFragmentManager, "fb_shared_dialog_fragment")
                }
            }

        }

        (findCachedView(R.id.recyclerHome) as RecyclerView).layoutManager = LinearLayoutManager(context)
        (findCachedView(R.id.recyclerAway) as RecyclerView).layoutManager = LinearLayoutManager(context)

        (findCachedView(R.id.recyclerHome) as RecyclerView).addItemDecoration(ItemSpacingDecoration(context, rightRes = R.dimen.dp10, topRes = R.dimen.dp6))
        (findCachedView(R.id.recyclerAway) as RecyclerView).addItemDecoration(ItemSpacingDecoration(context, rightRes = R.dimen.dp10, topRes = R.dimen.dp6))

        // These are the adapters that loadData fills. Creating them here is what makes initView a
        // precondition for loadData.
        homeAdapter = PlayerMsgAdapter()
        awayAdapter = PlayerMsgAdapter()

        (findCachedView(R.id.recyclerHome) as RecyclerView).adapter = homeAdapter
        (findCachedView(R.id.recyclerAway) as RecyclerView).adapter = awayAdapter

        (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.onStateChangedListener = {
            if (it) {
                (findCachedView(R.id.rlLineupTitle) as RelativeLayout?)?.visibility = View.GONE
                (findCachedView(R.id.clLineupFirst) as ConstraintLayout?)?.visibility = View.GONE
                (findCachedView(R.id.clLineupBackup) as ConstraintLayout?)?.visibility = View.GONE
            } else {
                (findCachedView(R.id.rlLineupTitle) as RelativeLayout?)?.visibility = View.VISIBLE
                (findCachedView(R.id.clLineupFirst) as ConstraintLayout?)?.visibility = View.VISIBLE
                (findCachedView(R.id.clLineupBackup) as ConstraintLayout?)?.visibility = View.VISIBLE
            }
        }

        (findCachedView(R.id.vsEmptyContentHolder) as StateView?)?.setOnRetryClick {
            (findCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.autoRefresh()
        }
    }

}
