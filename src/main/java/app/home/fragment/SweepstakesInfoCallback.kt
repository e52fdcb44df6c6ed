package app.home.fragment

import com.evrobex.mitebex.model.SweepstakesInfoResult
import app.live.util.ResultCallback

/**
 * Result callback for the lucky-draw (抽奖) campaign info; starts the countdown
 * when a campaign is running and more than three seconds remain.
 */
class SweepstakesInfoCallback(
    private val presenter: LiveChatFragment,
    resultCls: Class<SweepstakesInfoResult>,
) : ResultCallback<SweepstakesInfoResult>(resultCls) {

    override fun handleData(response: SweepstakesInfoResult) {
        val info = response.data
        if (info != null && info.status == 1) {
            // endTime is in seconds. With endTime 10 s ahead, remaining is 10000 ms and the
            // countdown starts; at 2 s ahead it does not.
            val remaining = info.endTime * 1000 - System.currentTimeMillis()
            if (remaining > 3000) {
                presenter.showLuckDrawCountdown(remaining)
            }
        }
    }
}
