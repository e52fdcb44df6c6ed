/*
 * Receives euro index detail results for IndexDetailActivity and updates its refresh layout and
 * state view. Successful results hide the state view and go to handleEuroResult along with the
 * isFirstLoad flag fixed at construction. handleData marks the refresh as finished successfully,
 * and an error marks it as failed and shows the message in the state view.
 */
package index.detail.callback

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.IndexDetailActivity
import com.evrobex.mitebex.model.FbIndexEuroDetailResultBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.widgets.StateView
import app.live.util.ResultCallback

class FbIndexEuroDetailCallback : ResultCallback<BaseResult> {
    /**
     * Every override uses activity with !!, so a callback built with a null activity throws on its
     * first result or error.
     */
    val activity: IndexDetailActivity?
    val isFirstLoad: Boolean

    constructor(activity: IndexDetailActivity?, isFirstLoad: Boolean, clazz: Class<FbIndexEuroDetailResultBean>?) : super(clazz) {
        this.activity = activity
        this.isFirstLoad = isFirstLoad
    }

    override fun onResult(baseResult: BaseResult?) {
        // A null result only hides the state view; a BaseResult that is not
        // FbIndexEuroDetailResultBean throws on this cast.
        val resultBean = baseResult as FbIndexEuroDetailResultBean?
        val sv = activity!!.findViewById<StateView>(R.id.vsEmptyContentHolder)
        sv?.hide()
        resultBean?.let {
            activity!!.handleEuroResult(it, isFirstLoad)
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        activity!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(false)
        val sv = activity!!.findViewById<StateView>(R.id.vsEmptyContentHolder)

        sv?.showContent(msg)
    }

    override fun handleData(response: BaseResult) {
        val resultBean = response as FbIndexEuroDetailResultBean
        // The refresh is ended before the data is handed over, and a missing refreshLayout makes
        // the !! throw, so handleEuroResult is never reached.
        activity!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        activity!!.handleEuroResult(resultBean, isFirstLoad)

        val sv = activity!!.findViewById<StateView>(R.id.vsEmptyContentHolder)

        sv?.hide()
    }
}
