/*
 * Stores the chat history response in a shared ref and, on finish, sets the finished flag; the
 * fragment merges history and red envelope logs here only if the ready flag is already set.
 */
package app.home.fragment

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.ChatHistoryBean
import com.evrobex.mitebex.model.ChatHistoryResult
import com.evrobex.mitebex.model.RedEnvelopesLogBean
import kotlin.jvm.internal.Ref

/**
 * 聊天记录请求的回调, 红包记录也已返回时才合并展示
 */
class ChatHistoryCallback(
    private val chatHistory: Ref.ObjectRef<List<ChatHistoryBean>?>,
    private val finished: Ref.BooleanRef,
    private val ready: Ref.BooleanRef,
    private val fragment: LiveChatFragment,
    private val redEnvelopeLogs: Ref.ObjectRef<List<RedEnvelopesLogBean>?>,
    clazz: Class<ChatHistoryResult>?
) : ResultCallback<ChatHistoryResult>(clazz) {
    override fun handleData(response: ChatHistoryResult) {
        // A response without data leaves the ref null.
        chatHistory.element = response.data
    }

    override fun onFinish() {
        finished.element = true
        // If ready is still false nothing is merged here; each list is passed as a mutable copy,
        // or null when absent.
        if (ready.element) {
            fragment.mergeHistory(
                chatHistory.element?.toMutableList(),
                redEnvelopeLogs.element?.toMutableList()
            )
        }
    }
}
