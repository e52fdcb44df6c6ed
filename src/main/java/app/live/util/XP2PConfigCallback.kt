/*
 * Receives the XP2P configuration response, saves its data in XP2PManager and initialises the
 * manager with the given context. Both onResult and handleData save the config before init, and
 * onResult skips a null result. Error toasts are suppressed by the empty showErrorToast.
 */
package app.live.util

import android.content.Context
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.XP2PConfigResult

internal class XP2PConfigCallback(private val context: Context, clazz: Class<XP2PConfigResult>) :
    ResultCallback<BaseResult>(clazz) {
    override fun onResult(baseResult: BaseResult?) {
        val result = baseResult as XP2PConfigResult?
        if (null != result) {
            XP2PManager.instance.also {
                it.saveConfig(result.data)
                it.init(context)
            }
        }
    }

    override fun handleData(baseResult: BaseResult) {
        val result = baseResult as XP2PConfigResult
        XP2PManager.instance.also {
            it.saveConfig(result.data)
            it.init(context)
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {}
}
