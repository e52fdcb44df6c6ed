package app.home.fragment

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ExpertRankResult
import app.live.util.ResultCallback

/**
 * Callback feeding the expert win rank and win-rate rank adapters.
 */
class ExpertRankCallback(
    private val fragment: RankFragment,
    resultCls: Class<ExpertRankResult>,
) : ResultCallback<ExpertRankResult>(resultCls) {

    /**
     * A non-null result goes straight to handleData, while a null result is ignored, so the base
     * handling never runs.
     */
    override fun onResult(result: ExpertRankResult?) {
        result?.let { handleData(it) }
    }

    override fun handleData(response: ExpertRankResult) {
        response.data?.let {
            fragment.winRankAdapter.setList(it.nowWinRank)
            fragment.winRateRankAdapter.setList(it.winrateRank)
        }
    }

    /**
     * The cast is nullable, so nothing happens when the fragment has no view with refreshLayout.
     */
    override fun onFinish() {
        (fragment.view?.findViewById<View>(R.id.refreshLayout) as? SmartRefreshLayout)?.finishRefresh()
    }
}
