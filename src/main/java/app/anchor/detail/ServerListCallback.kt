/*
 * Stores the server list fetched after a successful probe and may start probing again. The list is
 * cached as JSON per domain type. If the highest-priority server differs from the current domain
 * and no restart has happened yet, it clears the saved selection and calls requestServerList from
 * index 0.
 */
package app.anchor.detail

import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.activity.SplashActivity
import com.evrobex.mitebex.model.GetServerResult
import app.live.util.ResultCallback
import com.evrobex.mitebex.utils.DomainManager

class ServerListCallback(
    private val splashActivity: SplashActivity,
    c: Class<GetServerResult>
) : ResultCallback<GetServerResult>(c) {

    override fun onSuccess(result: GetServerResult) {
        val servers = result.data
        if (servers.isNotEmpty()) {
            MMKV.defaultMMKV(
                MMKV.SINGLE_PROCESS_MODE,
                "YOUR_MMKV_CRYPT_KEY"
            ).encode(
                "domain_cached_save_key${DomainManager.instance.domainType.value}",
                JSON.toJSONString(servers)
            )
        }
        if (servers.isNotEmpty()) {
            // 选出优先级最高的服务器
            var best = servers[0]
            if (servers.size > 1) {
                for (s in servers) {
                    // The strict comparison keeps the earliest of equal priorities: with
                    // priorities 5, 100, 100, the second server wins.
                    if (s.priority > best.priority) best = s
                }
            }
            if (DomainManager.instance.domain != best && !SplashActivity.launched) {
                // The static launched flag allows this restart only while it has not yet been set.
                SplashActivity.launched = true
                DomainManager.selectedServers.clear()
                MMKV.defaultMMKV(
                    MMKV.SINGLE_PROCESS_MODE,
                    "YOUR_MMKV_CRYPT_KEY"
                ).remove("domain_selected_save_key${DomainManager.instance.domainType.value}")
                splashActivity.requestServerList(0, DomainManager.instance.serverList)
            }
        }
    }
}
