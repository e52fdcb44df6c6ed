/*
 * Builds a shareable snapshot of a basketball match. onViewCreated fills the shared layout from a
 * BallInfoBean and a BkLineupBean taken from the arguments. getShareBean later renders that same
 * llSharedContent view into a bitmap for the share flow of ShareDialogFragment. Because the image
 * is drawn from what is on screen, getShareBean only yields a bitmap after the views have been
 * filled and given a size by layout.
 */
package app.ui.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.activity.competitiondetails.bean.BkLineupBean
import com.evrobex.mitebex.dialog.ShareDialogFragment
import app.live.adapter.BkPlayerAdapter
import app.live.util.KeyAccessChecker
import app.ui.DividerDecoration
import java.text.SimpleDateFormat

class BasketballShareDialog : ShareDialogFragment() {

    override fun getLayoutId(): Int {
        return 2131493206
    }

    /**
     * Returns a ShareBean with type 1 and a bitmap of llSharedContent. When the view is missing or
     * not yet measured (width or height 0), the bitmap stays null.
     */
    override fun getShareBean(): ShareBean {
        val data = ShareBean()
        data.type = 1
        val rootView = view?.findViewById<LinearLayout>(R.id.llSharedContent)
        var bmp: Bitmap? = null
        if (rootView != null) {
            val width = rootView.width ?: 0
            val height = rootView.height ?: 0
            if (width > 0 && height > 0) {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val c = Canvas(bmp)
                // White is painted first, so transparent parts of the layout come out white in the
                // image rather than see-through.
                c.drawColor(Color.WHITE)
                rootView.draw(c)
            }
        }
        data.bitmap = bmp
        return data
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvShareSave)?.visibility = View.VISIBLE

        val info: BallInfoBean? = arguments?.getParcelable("bk_info_param")
        // Without a parcelable under bk_info_param, none of the header fields are set and the
        // layout keeps its defaults.
        info?.also {
            // Team logos are only loaded when KeyAccessChecker.isAllowedCode5001() is true;
            // otherwise both logo views are left untouched.
            if (KeyAccessChecker.isAllowedCode5001()) {
                // a set logo is loaded as a 144x144 thumbnail
                view.findViewById<SimpleDraweeView>(R.id.sdvBkSharedHomeTeam)?.also { it1 ->
                    val logo = it.home_team_logo
                    if (logo != null) {
                        it1.setImageURI("$logo?imageMogr2/thumbnail/144x144")
                    } else {
                        it1.setImageURI(logo as String?)
                    }
                }
                view.findViewById<SimpleDraweeView>(R.id.sdvBkSharedAwayTeam)?.also { it1 ->
                    val logo = it.away_team_logo
                    if (logo != null) {
                        it1.setImageURI("$logo?imageMogr2/thumbnail/144x144")
                    } else {
                        it1.setImageURI(logo as String?)
                    }
                }
            }
            if (!it.home_team_name.isNullOrEmpty()) {
                // Only the first entry of home_team_name is shown. The list label gets the text of
                // string 2131820699, then a full-width colon, then that name.
                val name = it.home_team_name!![0]
                view.findViewById<TextView>(R.id.tvBkSharedHomeName)?.text = name
                view.findViewById<TextView>(R.id.tvBkSharedHomeListName)?.text = context?.getString(2131820699) + "：" + name
            }
            if (!it.away_team_name.isNullOrEmpty()) {
                val name = it.away_team_name!![0]
                view.findViewById<TextView>(R.id.tvBkSharedAwayName)?.text = name
                view.findViewById<TextView>(R.id.tvBkSharedAwayListName)?.text = context?.getString(2131820698) + "：" + name
            }
            if (!it.union_name.isNullOrEmpty()) {
                // The league line is the first union_name entry and round joined by one space.
                // With an empty union_name the field is left untouched.
                view.findViewById<TextView>(R.id.tvSharedLeague)?.text = "${it.union_name!![0]} ${it.round}"
            }
            val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
            // gtime is in seconds and is scaled to milliseconds, so 1700000000 becomes
            // 1700000000000. A null gtime formats as the epoch in the device time zone.
            view.findViewById<TextView>(R.id.tvSharedTime)?.text = dateFormat.format((it.gtime ?: 0L) * 1000)
        }

        // Both lineup lists get the same vertical layout and divider decoration, whether or not
        // lineup data is present.
        view.findViewById<RecyclerView>(R.id.rvBkSharedHomeTeams)?.layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvBkSharedHomeTeams)?.addItemDecoration(DividerDecoration(
            context, context?.resources?.getDimension(2131165345), context?.resources?.getDimension(2131165369), context?.resources?.getDimension(2131165369), 2131099989))
        view.findViewById<RecyclerView>(R.id.rvBkSharedAwayTeams)?.layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvBkSharedAwayTeams)?.addItemDecoration(DividerDecoration(
            context, context?.resources?.getDimension(2131165345), context?.resources?.getDimension(2131165369), context?.resources?.getDimension(2131165369), 2131099989))
        (arguments?.getSerializable("bk_lineup_param") as? BkLineupBean)?.also {
            // Adapters are attached only when bk_lineup_param holds a BkLineupBean. The safe cast
            // skips missing or other values and leaves both lists empty.
            view.findViewById<RecyclerView>(R.id.rvBkSharedHomeTeams)!!.adapter = BkPlayerAdapter(it.homePlayerList)
            view.findViewById<RecyclerView>(R.id.rvBkSharedAwayTeams)!!.adapter = BkPlayerAdapter(it.awayPlayerList)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
