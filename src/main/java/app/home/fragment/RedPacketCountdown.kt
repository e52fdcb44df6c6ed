/*
 * Runs a per-second countdown for one red packet on the live chat page and writes mm:ss into the
 * page's tvRedPacketText view. When it runs out, it removes that packet from the page's list and
 * refreshes the badge.
 */
package app.home.fragment

import android.os.CountDownTimer
import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RedEnvelopesLogBean

/**
 * 红包倒计时
 */
internal class RedPacketCountdown(
    millisInFuture: Long,
    private val page: LiveChatFragment,
    private val redPacket: RedEnvelopesLogBean
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Minutes are capped at 59 so the text stays two digits, e.g. 3725000 ms gives 3725 s, 62
        // min capped to 59 and 5 s, shown as "59:05".
        val minutes = (millisUntilFinished / 1000).let {
            val min = it / 60
            if (min > 59) 59 else min
        }
        val seconds = (millisUntilFinished / 1000) % 60
        // If the page has no view yet or has been destroyed, the tick does nothing.
        page.view?.findViewById<TextView>(R.id.tvRedPacketText)
            ?.text = String.format("%02d:%02d", minutes, seconds)
    }

    override fun onFinish() {
        page.redEnvelopeLogs.remove(redPacket)
        page.updateRedEnvelopeBadge()
    }
}
