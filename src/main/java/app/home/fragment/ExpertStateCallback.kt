/*
 * Stores the user's expert state on the host. It shares two flags with AnchorStatusCallback, and
 * refreshAnchorEntry is called once both have finished.
 */
package app.home.fragment

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.StringDataResult
import kotlin.jvm.internal.Ref

class ExpertStateCallback(
    private val host: MinePageFragment,
    private val listLoaded: Ref.BooleanRef,
    private val statusLoaded: Ref.BooleanRef,
    resultClass: Class<StringDataResult>
) : ResultCallback<StringDataResult>(resultClass) {
    override fun onSuccess(result: StringDataResult?) {
        val response = result ?: return
        handleData(response)
    }

    override fun handleData(response: StringDataResult) {
        // Only the exact string "1" counts as expert; null or any other value gives 0.
        host.realNameState.expertState = if ("1" == response.data) 1 else 0
    }

    override fun onFinish() {
        // This callback owns listLoaded, and the other owns statusLoaded.
        listLoaded.element = true
        if (listLoaded.element && statusLoaded.element) host.refreshAnchorEntry()
    }
}
