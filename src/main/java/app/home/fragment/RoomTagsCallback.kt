/*
 * Handles the room tags response for HomeFragment. It passes non-null tag data to
 * HomeFragment.updateTags and switches the fragment's empty-state view. A null result is ignored,
 * an error shows the error state, and null or empty data shows the icon state.
 */
package app.home.fragment

import android.os.Handler
import android.os.Looper
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RoomTagsResult
import com.evrobex.mitebex.widgets.StateView

class RoomTagsCallback(
    private val fragment: HomeFragment, resultClass: Class<RoomTagsResult>
) : ResultCallback<RoomTagsResult>(resultClass) {
    override fun onResult(result: RoomTagsResult?) {
        if (result != null) {
            handleData(result)
        }
    }

    override fun showErrorToast(errorCode: Int?, msg: String?) {
        super.showErrorToast(errorCode, msg)
        fragment.view?.findViewById<StateView>(R.id.vsEmptyContentHolder)?.showError()
    }

    override fun handleData(response: RoomTagsResult) {
        val tags = response.data
        if (tags != null) {
            // When the fragment is not added, the update is posted to the main looper to run
            // later.
            if (fragment.isAdded) {
                HomeFragment.updateTags(fragment, tags)
            } else {
                Handler(Looper.getMainLooper()).post {
                    HomeFragment.updateTags(
                        fragment, tags
                    )
                }
            }
        }
        // This runs whether or not the fragment is added. If the view is null, the state calls are
        // skipped.
        if (response.data == null || response.data?.isEmpty() == true) {
            fragment.view?.findViewById<StateView>(R.id.vsEmptyContentHolder)
                ?.showWithIcon()
        } else {
            fragment.view?.findViewById<StateView>(R.id.vsEmptyContentHolder)?.hide()
        }
    }
}
