/*
 * Result callback that caches the fetched P2P configuration through XP2PManager.saveConfig and
 * silently ignores errors.
 */
package app.live.util

import com.evrobex.mitebex.model.XP2PConfigResult

/**
 * P2P 配置拉取结果回调，缓存配置信息
 */
class XP2PConfigCallback2(
    clazz: Class<XP2PConfigResult>
) : ResultCallback<XP2PConfigResult>(
    clazz
) {
    override fun onResult(response: XP2PConfigResult) {
        XP2PManager.saveConfig(response.data)
    }

    override fun showErrorToast(code: Int?, message: String?) {
    }
}
