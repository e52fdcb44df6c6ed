package app.basketball.lineup

import android.os.CountDownTimer
import base.BaseFragment

/** Reloads a match-data page every period while its match is in progress. */
class RefreshTimer(private val fragment: BaseFragment, period: Long) : CountDownTimer(period, period) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        if (fragment.isAdded) {
            fragment.loadData()
            start()
        }
    }
}
