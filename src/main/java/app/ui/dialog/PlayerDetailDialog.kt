/*
 * Dialog that shows one basketball player's game statistics from a BkPlayerBean passed in the
 * arguments. The three RecyclerViews get their layout and spacing first, and then the bean is
 * read. The header views are filled, three label lists are built (shooting, rebounds, other
 * counts) and each list becomes the adapter of one RecyclerView. Tapping the avatar opens the
 * player details screen.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.LabelAdapter
import app.live.util.ItemSpacingDecoration
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BkPlayerBean
import com.evrobex.mitebex.activity.teamdetail.BasketBallPlayerDetailsActivity
import com.evrobex.mitebex.view.CustomTextView
import org.jetbrains.anko.internals.AnkoInternals

class PlayerDetailDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int =
        R.layout.dialog_player_detail

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close icon just dismisses the dialog; no result is passed back.
        requireView().findViewById<ImageView>(R.id.ivCloseBtn)?.let {
            it.setOnClickListener {
                dismiss()
            }
        }
        // Layout managers and spacing are set before the bean is read, so the lists are configured
        // even when the early return below leaves them without adapters.
        requireView().findViewById<RecyclerView>(R.id.rvPlayer1)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(
                ItemSpacingDecoration(
                    context,
                    null,
                    R.dimen.de8
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvPlayer2)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(
                ItemSpacingDecoration(
                    context,
                    null,
                    R.dimen.de8
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rvPlayer3)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.addItemDecoration(
                ItemSpacingDecoration(
                    context,
                    null,
                    R.dimen.de8
                )
            )
        }

        // A missing argument, or one of another type, ends setup here: the header keeps its layout
        // defaults and no adapter is attached.
        val playerBean = arguments?.getSerializable("player_msg_param") as? BkPlayerBean?:return

        requireView().findViewById<SimpleDraweeView>(R.id.sdvPlayerAvatar)?.let {
            it.setImageURI(playerBean.playerLogo)
        }
        requireView().findViewById<SimpleDraweeView>(R.id.sdvPlayerAvatar)!!.setOnClickListener {
            val playerContext = context!!
            // The details activity is launched, with the id under the extra key
            // TEAM_DETAIL_PLAYER_ID, only when the id's string form is non-empty.
            if ("${playerBean.playerId}".isNotEmpty()) {
                AnkoInternals.internalStartActivity(playerContext, BasketBallPlayerDetailsActivity::class.java, arrayOf("TEAM_DETAIL_PLAYER_ID" to playerBean.playerId))
            }
        }
        requireView().findViewById<TextView>(R.id.tvPlayerName)?.let {
            it.text =playerBean.playerChs
        }
        // A null position becomes empty, so number 23 with position F shows "23.F" and with no
        // position shows "23.".
        val position = playerBean.position ?: ""
        requireView().findViewById<TextView>(R.id.tvPlayerNum)?.let { 
            it.text = "${playerBean.number}.$position"
        }
        // Playtime gets a min suffix, e.g. 32 gives "32min".
        requireView().findViewById<CustomTextView>(R.id.tvPlayerTime)?.let {
            it.text = "${playerBean.playtime}min"
        }

        /**
         * 场上数据左Item
         */
        val list1: ArrayList<LabelAdapter.Item> = ArrayList()
        // The score row is added outside the try, so it survives a failing conversion in the
        // shooting rows.
        list1.add(LabelAdapter.Item(context?.getString(R.string.basketball_score), playerBean.score))
        // If any toInt call throws, the catch prints the trace and the remaining shooting rows are
        // left out; rows already added stay in list1.
        try {
            val twoPointsHit = playerBean.shootHit
            val twoPointsShoot = playerBean.shoot
            // The percentage uses integer division, rounded down: 5 made of 12 attempted gives 500
            // / 12 = 41, shown as "5/12/(41%)". Zero attempts give 0 instead of dividing by zero.
            val twoPointsRatio = if (twoPointsShoot.toInt() == 0) 0 else twoPointsHit.toInt() * 100 / twoPointsShoot.toInt()
            list1.add(
                LabelAdapter.Item(
                    context?.getString(R.string.basketball_shoot),
                    "${playerBean.shootHit}/${playerBean.shoot}/($twoPointsRatio%)"
                )
            )

            val threePointsHit = playerBean.threePointHit
            val threePointsShoot = playerBean.threePointShoot
            // The same rule applies to threes: 2 of 7 gives 200 / 7 = 28%.
            val threePointsRatio =
                if (threePointsShoot.toInt() == 0) 0 else threePointsHit.toInt() * 100 / threePointsShoot.toInt()
            list1.add(
                LabelAdapter.Item(
                    context?.getString(R.string.basketball_three_shoot),
                    "${playerBean.threePointHit}/${playerBean.threePointShoot}/($threePointsRatio%)"
                )
            )

            val freePointsHit = playerBean.freeThrowHit
            val freePointsShoot = playerBean.freeThrowShoot
            // The same rule applies to free throws: 3 of 4 gives 300 / 4 = 75%.
            val freePointsRatio = if (freePointsShoot.toInt() == 0) 0 else freePointsHit.toInt() * 100 / freePointsShoot.toInt()
            list1.add(
                LabelAdapter.Item(
                    context?.getString(R.string.basketball_free_shoot),
                    "${playerBean.freeThrowHit}/${playerBean.freeThrowShoot}/($freePointsRatio%)"
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        /**
         * 场上数据中Item
         */
        val list2: ArrayList<LabelAdapter.Item> = ArrayList()
        // Total rebounds are the sum of both kinds, e.g. 6 defensive and 2 offensive show "8"; the
        // two following rows show each part.
        list2.add(LabelAdapter.Item(context?.getString(R.string.basketball_rebound), "${playerBean.defensiveRebound+playerBean.offensiveRebound}"))
        list2.add(
            LabelAdapter.Item(
                context?.getString(R.string.basketball_defensive_rebound),
                playerBean.defensiveRebound?.toString()
            )
        )
        list2.add(
            LabelAdapter.Item(
                context?.getString(R.string.basketball_offensive_rebound),
                playerBean.offensiveRebound?.toString()
            )
        )

        /**
         * 场上数据右Item
         */
        val list3: ArrayList<LabelAdapter.Item> = ArrayList()
        // The right column holds the remaining counts in this order: assists, fouls, steals,
        // turnovers, blocks.
        list3.add(
            LabelAdapter.Item(
                context?.getString(R.string.basketball_assists),
                playerBean.assist
            )
        )
        list3.add(LabelAdapter.Item(context?.getString(R.string.basketball_fouls), playerBean.foul))
        list3.add(LabelAdapter.Item(context?.getString(R.string.basketball_steal), playerBean.steal))
        list3.add(
            LabelAdapter.Item(
                context?.getString(R.string.basketball_turnovers),
                playerBean.turnover
            )
        )
        list3.add(LabelAdapter.Item(context?.getString(R.string.basketball_blocks), playerBean.block))

        // Adapters are attached only after all three lists are complete, each list going to the
        // RecyclerView configured for it above.
        requireView().findViewById<RecyclerView>(R.id.rvPlayer1)?.let {
            it.adapter = LabelAdapter(list1)
        }
        requireView().findViewById<RecyclerView>(R.id.rvPlayer2)?.let {
            it.adapter = LabelAdapter(list2)
        }
        requireView().findViewById<RecyclerView>(R.id.rvPlayer3)?.let {
            it.adapter = LabelAdapter(list3)
        }
    }
}
