/*
 * Handles the reply to one probe request made while the splash screen picks a server domain. On
 * failure with the network up, it moves the selection to the next entry of beans and asks the
 * splash activity to probe again with the next index. On success, it saves the chosen server, may
 * refresh the server list through ServerListCallback, stores a server time offset and marks
 * loading as finished. Both paths share splashActivity's loadFinished flag, which openMainActivity
 * depends on together with waitingForDelay.
 */
package app.anchor.detail

import android.view.View
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.SplashActivity
import com.evrobex.mitebex.model.DomainIndexChanged
import com.evrobex.mitebex.model.GetServerResult
import com.evrobex.mitebex.model.ServerBean
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.utils.DomainManager
import app.live.util.LiveApi
import app.live.util.ResultCallback
import org.greenrobot.eventbus.EventBus
import java.util.LinkedHashMap

class DomainProbeCallback(
    private val domainIndex: Int,
    private val beans: Array<ServerBean>,
    private val splashActivity: SplashActivity,
    c: Class<StringDataResult>
) : ResultCallback<StringDataResult>(c) {

    override fun showErrorToast(status: Int?, msg: String?) {
        super.showErrorToast(status, msg)
        if (splashActivity.isNetworkAvailable(splashActivity)) {
            // 当前域名失败，切换到下一个域名重试
            val len = beans.size
            val nextIndex = domainIndex + 1
            // Retries while nextIndex is at most len, so the last retry wraps: with 3 beans, index
            // 2 fails, nextIndex 3 selects beans[0] and probes with index 3. When that fails too,
            // nextIndex 4 is past len and no more requests are made.
            if (len > 0 && nextIndex <= len) {
                DomainManager.selectedServers[DomainManager.instance.domainType] = beans[nextIndex % len]
                splashActivity.requestServerList(nextIndex, beans)
            }
            // Only the probe whose index equals len ends loading on this path, so with 3 beans it
            // is index 3.
            if (domainIndex == len) {
                splashActivity.loadFinished = true
            }
        } else {
            splashActivity.loadFinished = true
        }
    }

    override fun onSuccess(result: StringDataResult) {
        val data = result.data
        if (domainIndex != 0) {
            EventBus.getDefault().post(DomainIndexChanged(domainIndex))
        }
        val len = beans.size
        if (len > 0) {
            // Uses the same modulo as the retry path, so index 3 of 3 beans saves beans[0], stored
            // with priority 100.
            val serverBean = beans[domainIndex % len]
            serverBean.priority = 100
            MMKV.defaultMMKV(
                MMKV.SINGLE_PROCESS_MODE,
                "YOUR_MMKV_CRYPT_KEY"
            ).encode(
                "domain_selected_save_key${DomainManager.instance.domainType.value}",
                JSON.toJSONString(serverBean)
            )
        }
        // Shows the loading group only for the probe with index 2, and not while the activity is
        // finishing.
        if (domainIndex == 2 && !splashActivity.isFinishing) {
            val group = splashActivity.findCachedView<LinearLayout>(R.id.llLoadingGroup)
            if (group != null) {
                group.visibility = View.VISIBLE
            }
        }
        if (DomainManager.instance.domainType == DomainManager.DomainType.PRO) {
            val params = LinkedHashMap<String, Any>()
            params["channel"] = "Official"
            var callback = ServerListCallback(splashActivity, GetServerResult::class.java)
            LiveApi.instance.requestCached(
                null,
                "live-passport/v1.5.9/server/getServers",
                params,
                callback = callback
            )
        }
        try {
            // 记录服务器时间与本地时间的差值
            if (!data.isNullOrEmpty() && data.matches(Regex("^(\\-|\\+)?\\d+(\\.\\d+)?$"))) {
                // The pattern takes an optional sign, digits and an optional fraction, and data is
                // read as seconds, so "100.5" gives 100500 ms minus the current time.
                LiveApi.serverTimeOffset = (data.toDouble() * 1000).toLong() - System.currentTimeMillis()
                MMKV.defaultMMKV(
                    MMKV.SINGLE_PROCESS_MODE,
                    "YOUR_MMKV_CRYPT_KEY"
                ).encode(LiveApi.timeOffsetKey, LiveApi.serverTimeOffset)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set even when the time value is missing or malformed; the main screen opens here only if
        // the splash screen is already waiting on it.
        splashActivity.loadFinished = true
        if (splashActivity.waitingForDelay) {
            splashActivity.openMainActivity()
        }
    }
}
