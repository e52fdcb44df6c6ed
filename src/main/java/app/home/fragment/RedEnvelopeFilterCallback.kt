package app.home.fragment

import com.evrobex.mitebex.model.RedEnvelopesLogBean
import com.evrobex.mitebex.model.RedEnvelopesLogListResult
import app.live.util.ResultCallback

/**
 * Result callback for the red-envelope refresh: it keeps only the envelopes not
 * yet received and then updates the chat fragment.
 */
class RedEnvelopeFilterCallback(
    private val presenter: LiveChatFragment,
    resultCls: Class<RedEnvelopesLogListResult>,
) : ResultCallback<RedEnvelopesLogListResult>(resultCls) {

    override fun handleData(response: RedEnvelopesLogListResult) {
        if (response.data != null) {
            val unReceivedList = ArrayList<RedEnvelopesLogBean>()
            for (log in response.data!!) {
                // Anything other than exactly 1 counts as unreceived, including null.
                if (log.isReceived == null || log.isReceived != 1) {
                    unReceivedList.add(log)
                }
            }
            presenter.redEnvelopeLogs = unReceivedList
        }
        // Null data leaves the stored logs as they were, but the badge is refreshed either way.
        presenter.updateRedEnvelopeBadge()
    }
}
