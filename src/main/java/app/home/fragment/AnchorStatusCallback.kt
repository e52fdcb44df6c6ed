/*
 * Stores the user's anchor status on the host and triggers refreshAnchorEntry once this request
 * and ExpertStateCallback have both finished.
 */
package app.home.fragment

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.AnchorStatusResult
import kotlin.jvm.internal.Ref

class AnchorStatusCallback(
    private val host: MinePageFragment,
    private val listLoaded: Ref.BooleanRef,
    private val statusLoaded: Ref.BooleanRef,
    resultClass: Class<AnchorStatusResult>
) : ResultCallback<AnchorStatusResult>(resultClass) {
    override fun onSuccess(result: AnchorStatusResult?) {
        val response = result ?: return
        handleData(response)
    }

    override fun handleData(response: AnchorStatusResult) {
        // A missing data block or status counts as 0.
        val status = response.data?.status ?: 0
        host.realNameState.anchorState = status
    }

    override fun onFinish() {
        // This callback sets only statusLoaded, so refreshAnchorEntry runs from whichever callback
        // of the pair finishes second.
        statusLoaded.element = true
        if (listLoaded.element && statusLoaded.element) host.refreshAnchorEntry()
    }
}
