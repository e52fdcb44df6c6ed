/*
 * Stores the fetched red-envelope log in a holder shared with other code and, when the request
 * finishes, merges it with the shared chat history only if ready is already set.
 */
package app.home.fragment

import com.evrobex.mitebex.model.ChatHistoryBean
import com.evrobex.mitebex.model.RedEnvelopesLogBean
import com.evrobex.mitebex.model.RedEnvelopesLogListResult
import app.live.util.ResultCallback
import kotlin.jvm.internal.Ref

/**
 * Result callback fetching the red-envelope (hongbao) log list.
 */
class RedEnvelopeLogCallback(
    private val redEnvelopeLogs: Ref.ObjectRef<List<RedEnvelopesLogBean>?>,
    private val finished: Ref.BooleanRef,
    private val ready: Ref.BooleanRef,
    private val presenter: LiveChatFragment,
    private val chatHistory: Ref.ObjectRef<List<ChatHistoryBean>?>,
    resultCls: Class<RedEnvelopesLogListResult>,
) : ResultCallback<RedEnvelopesLogListResult>(resultCls) {

    override fun handleData(response: RedEnvelopesLogListResult) {
        redEnvelopeLogs.element = response.data
    }

    override fun onFinish() {
        // finished is set whether or not data arrived, and mergeHistory gets fresh mutable copies
        // of both lists, either of which may be null.
        finished.element = true
        if (ready.element) {
            presenter.mergeHistory(chatHistory.element?.toMutableList(), redEnvelopeLogs.element?.toMutableList())
        }
    }
}
