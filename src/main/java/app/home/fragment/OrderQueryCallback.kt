/*
 * Forwards a reserved-match query result to the lambda given by the host, logs failures under
 * MatchListTag after the base error toast, and stops the refresh icon's animation in onFinish when
 * the host still has a view.
 */
package app.home.fragment

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.OrderResult
import app.live.util.ResultCallback

/**
 * Result callback for querying the user's reserved matches; hands the result
 * to the supplied lambda.
 */
class OrderQueryCallback(
    private val onResult: (OrderResult?) -> Unit,
    private val host: MatchListFragment,
    resClazz: Class<OrderResult>,
) : ResultCallback<OrderResult>(resClazz) {

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        Log.i("MatchListTag", "queryReserves onError code:$code msg:$msg")
    }

    override fun handleData(response: OrderResult) {
        onResult(response)
    }

    override fun onFinish() {
        (host.view?.findViewById<View>(R.id.vMatchRefreshIcon) as ImageView?)?.clearAnimation()
    }
}
