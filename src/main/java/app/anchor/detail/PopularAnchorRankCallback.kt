/*
 * Binds the popular anchor rank rows to PopularAnchorsActivity and hides its loading indicator in
 * onFinish.
 */
package app.anchor.detail

import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.PopularAnchorsActivity
import com.evrobex.mitebex.model.PopularAnchorRankResult

class PopularAnchorRankCallback(private val activity: PopularAnchorsActivity, clazz: Class<PopularAnchorRankResult>) : ResultCallback<PopularAnchorRankResult>(clazz) {

    override fun onResult(result: PopularAnchorRankResult?) {
        if (result != null) {
            // Missing data or rows are bound as an empty list rather than skipped, so the list is
            // emptied.
            PopularAnchorsActivity.bindAnchorList(activity, result.data?.rows.orEmpty())
        }
    }

    override fun onSuccess(result: PopularAnchorRankResult) {
        PopularAnchorsActivity.bindAnchorList(activity, result.data?.rows.orEmpty())
    }

    override fun onFinish() {
        activity.hideLoading()
    }
}
