package app.home.fragment

import android.view.View
import android.widget.ImageView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ScheduleLiveBean
import com.evrobex.mitebex.model.TwoDArrayDataResult
import app.live.util.MatchScoreManager
import app.live.util.ResultCallback

/**
 * Callback loading the schedule list for the match-list tab and delivering it
 * to the supplied lambda; on error the lambda gets null.
 */
class ScheduleLiveCallback(
    private val host: MatchListFragment,
    private val onSchedules: (List<ScheduleLiveBean>?) -> Unit,
    resClazz: Class<TwoDArrayDataResult>,
) : ResultCallback<TwoDArrayDataResult>(resClazz) {

    /**
     * Passing null signals the receiver that the load failed, after the base toast is shown.
     */
    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        onSchedules(null)
    }

    /**
     * The refresh time is recorded before parsing, so it is set even when the parsed list is
     * empty.
     */
    override fun handleData(response: TwoDArrayDataResult) {
        host.lastRefreshTime = System.currentTimeMillis()
        onSchedules(MatchScoreManager.instance.parseScheduleList(response.data))
    }

    /**
     * Stops the refresh-icon animation; this does nothing when the fragment has no view.
     */
    override fun onFinish() {
        (host.view?.findViewById<View>(R.id.vMatchRefreshIcon) as ImageView?)?.clearAnimation()
    }
}
