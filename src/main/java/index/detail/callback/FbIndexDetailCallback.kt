/*
 * Receives football index detail results for IndexDetailActivity and drives its refresh layout and
 * state view. Both success overrides hide the state view and hand the bean, with isFirstLoad
 * unchanged, to handleDetailResult. handleData also ends the refresh as successful. The error path
 * ends the refresh as failed and puts the message in the state view.
 */
package index.detail.callback

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.IndexDetailActivity
import com.evrobex.mitebex.model.FbIndexDetailResultBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.widgets.StateView
import app.live.util.ResultCallback

class FbIndexDetailCallback : ResultCallback<BaseResult> {
    /**
     * Dereferenced with !! in every override, so a null activity throws as soon as any result or
     * error arrives.
     */
    val activity: IndexDetailActivity?
    val isFirstLoad: Boolean

    constructor(activity: IndexDetailActivity?, isFirstLoad: Boolean, clazz: Class<FbIndexDetailResultBean>?) : super(clazz) {
        this.activity = activity
        this.isFirstLoad = isFirstLoad
    }

    override fun onResult(baseResult: BaseResult?) {
        // A null result still hides the state view but skips handleDetailResult. A BaseResult of
        // any other type throws on this cast.
        val resultBean = baseResult as FbIndexDetailResultBean?
        val sv = activity!!.findViewById<StateView>(R.id.vsEmptyContentHolder)
        sv?.hide()
        resultBean?.let {
            activity!!.handleDetailResult(it, isFirstLoad)
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        // The refresh layout is also dereferenced with !!, so a layout without refreshLayout
        // throws here.
        activity!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(false)
        val sv = activity!!.findViewById<StateView>(R.id.vsEmptyContentHolder)

        sv?.showContent(msg)
    }

    override fun handleData(response: BaseResult) {
        val resultBean = response as FbIndexDetailResultBean
        activity!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(true)
        activity!!.handleDetailResult(resultBean, isFirstLoad)
        val sv = activity!!.findViewById<StateView>(R.id.vsEmptyContentHolder)
        sv?.hide()
    }
}
