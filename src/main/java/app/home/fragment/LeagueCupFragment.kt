/*
 * Shows a league's cup view: a ranking list, an optional round-of-16 match view and, in format
 * mode, a rule footer. newInstance packs the team bean, the format flag and an id into the
 * arguments. initView and loadData read them back. loadData requests the first year listed in the
 * bean. In format mode, EventBus messages with the time-switch key request the chosen year again.
 * Each reply fills cupData. The detail link passes cupData to LeagueCupTableActivity.
 */
package app.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.score.adapter.HomeCupAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.leaguetable.LeagueCupTableActivity
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.HomeDataCupBean
import com.evrobex.mitebex.model.HomeDataCupBeanResult
import kotlinx.android.synthetic.main.item_cup_top.*
import kotlinx.android.synthetic.main.layout_recycler_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeagueCupFragment : BaseStatusFragment(R.layout.layout_recycler_view) {

	/**
	 * Holds the latest ranking reply for the detail screen. It is null until a request succeeds.
	 */
	private var cupData: HomeDataCupBean? = null

	lateinit var cupAdapter: HomeCupAdapter

	companion object {
		/**
		 * The id goes to HomeCupAdapter, and -1 is used if it is absent.
		 */
		fun newInstance(homeTeamBean: HomeDataBeanItem, format: Boolean, id: Int) = LeagueCupFragment().apply {
			val bundle = Bundle()
			bundle.putParcelable("HOME_DATA_TEAM_BEAN", homeTeamBean)
			bundle.putBoolean("HOME_DATA_FRAGMENT_FORMAT", format)
			bundle.putInt("HOME_DATA_TEAM_ID", id)
			arguments = bundle
		}
	}

	override fun loadData() {
		teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
		teamBean?.let {
			// Loads only when the bean lists at least one year, and uses the first. A missing
			// league id is sent as an empty string.
			if (!it.year.isNullOrEmpty()) loadCupData(it.leagueId ?: "", it.year?.get(0))
		}
	}

	override fun initView() {
		super.initView()

		teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
		fragmentFormat = arguments?.getBoolean("HOME_DATA_FRAGMENT_FORMAT") ?: false
		cupAdapter = HomeCupAdapter(arguments?.getInt("HOME_DATA_TEAM_ID") ?: -1)
		recyclerView.layoutManager = LinearLayoutManager(attachedContext)
		recyclerView.adapter = cupAdapter
		val topView = View.inflate(context, R.layout.item_cup_top, null)
		// Index 0 places the top view above any existing children of llTop.
		llTop.addView(topView, 0)
		if (fragmentFormat) {
			// 底部赛事规则view
			val footView = View.inflate(context, R.layout.item_cup_footer, null)
			// Clearing footers first keeps a repeated initView from stacking rule footers.
			cupAdapter.removeAllFooterView()
			cupAdapter.addFooterView(footView)
			// The !! throws if the footer layout has no tvRule.
			footView.findViewById<TextView>(R.id.tvRule)!!.text = teamBean?.rule
		}

		// The detail link is shown only outside format mode.
		tvDetail?.visibility = if (fragmentFormat) View.GONE else View.VISIBLE
		tvDetail?.setOnClickListener {
			val intent = Intent(attachedContext, LeagueCupTableActivity::class.java)
			val bundle = Bundle()
			// This is null if no request has succeeded yet.
			bundle.putParcelable("HOME_DATA_FIFA_UEFA_DATA_INFO", cupData)
			bundle.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
			intent.putExtras(bundle)
			attachedContext.startActivity(intent)
		}
	}

	/**
	 * Returning true enables the EventBus delivery that onClickTime relies on.
	 */
	override fun needEventBus(): Boolean {
		return true
	}

	// 接收 tab 切换的时间
	@Subscribe(threadMode = ThreadMode.ASYNC)
	fun onClickTime(msg: EventMsg) {
		if (fragmentFormat) {
			// Other keys are ignored. With this key the payload must be a String, or the cast
			// throws. ASYNC mode runs this handler off the main thread.
			if (msg.getKey() == "HOME_DATA_SWITCH_TIME") {
				teamBean?.let {
					loadCupData(it.leagueId ?: "", msg.getObj() as String)
				}
			}
		}
	}

	// 请求
	fun loadCupData(leagueId: String, year: String?) {
		LiveApi.instance.getRankData(
			context, 2, linkedMapOf<String, Any>().apply {
				put("leagueId", leagueId)
				// A null year is sent as an empty string.
				put("year", year ?: "")
			}, object : ResultCallback<BaseResult>(HomeDataCupBeanResult::class.java) {
				override fun onSuccess(result: BaseResult?) {
					val response = result as HomeDataCupBeanResult
					// This is assigned before any emptiness check, so an empty reply still
					// replaces the earlier data.
					cupData = response.data?.matchRank
					val newCupRank = response.data?.matchRank
					val match = response.data?.match16Top
					// Content shows if either part is present. For example, a null match with
					// three rank rows shows content, hides vs_match and lists the three rows.
					if (match != null || !newCupRank.isNullOrEmpty()) {
						multipleStatusView?.showContent()
						if (match != null) {
							vs_match?.bindMatchData(match)
                            vs_match?.visibility = View.VISIBLE
						} else {
							vs_match?.visibility = View.GONE
						}
						if (newCupRank.isNullOrEmpty()) llMatchRank?.visibility = View.GONE
						else {
							llMatchRank?.visibility = View.VISIBLE
							cupAdapter.setList(newCupRank)
						}
					} else {
						multipleStatusView?.showEmpty()
					}
				}

				override fun showErrorToast(code: Int?, errMsg: String?) {
					super.showErrorToast(code, errMsg)
					// After the base error toast, the empty state replaces the content.
					multipleStatusView?.showEmpty()
				}

				override fun onFinish() {
					// The loading indicator is hidden here rather than in onSuccess, so it also
					// clears when the request fails.
					dismissLoading()
				}
			})
	}
}
