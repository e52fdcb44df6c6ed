/*
 * Rate-limits outgoing text using a shared history of the last 10 attempts, allowed or not; a
 * blocked attempt shows a toast and is still recorded, so retrying keeps the window busy.
 */
package app.live.util

import com.evrobex.mitebex.R

import android.text.TextUtils

object SpamGuard {
    data class HistoryMsgBean(val msg: String, val time: Long)

    val history = mutableListOf<HistoryMsgBean>()

    /**
     * Blocks a message when the third-last one was sent less than 5s ago, or when the
     * same text already appears 3 times within the last 10s. Every attempt is recorded.
     */
    fun canSend(msg: String): Boolean {
        /**
         * Empty text is rejected without a toast and is not recorded.
         */
        if (TextUtils.isEmpty(msg)) {
            return false
        }

        val now = System.currentTimeMillis()
        var allowed = true

        if (history.size >= 3) {
            // Third-newest prior attempt: e.g. earlier times 0, 1000 and 2000 with now at 3000
            // give a 3000ms gap, so a fourth message within 5s is blocked.
            val last3msg = history[history.size - 3]
            val timeDiff = now - last3msg.time
            // A zero or negative gap, from the same millisecond or a clock set back, does not
            // block.
            if (timeDiff > 0 && timeDiff < 5000) {
                ToastUtils.showToast(R.string.app_frequently)
                allowed = false
            }
        }

        if (allowed && history.size >= 3) {
            val recent = mutableListOf<String>()
            // Collects texts newest first and stops at the first entry 10s old or older.
            for (i in history.size - 1 downTo 0) {
                val data = history[i]
                if (now - data.time < 10000) {
                    recent.add(data.msg)
                } else {
                    break
                }
            }

            if (recent.size >= 3) {
                var count = 0
                for (i in recent) {
                    if (TextUtils.equals(msg, i)) {
                        count++
                        if (count == 3) {
                            ToastUtils.showToast(R.string.app_frequently)
                            allowed = false
                            break
                        }
                    }
                }
            }
        }

        /**
         * Dropping the oldest before adding caps history at 10 entries.
         */
        if (history.size >= 10) {
            history.removeAt(0)
        }
        val newMsg = HistoryMsgBean(msg, now)
        history.add(newMsg)

        return allowed
    }
}
