/*
 * Asks the server for the latest app version and compares it with the built-in version string,
 * showing an update dialog when the server's version is newer. checkUpdate sends the request, and
 * its callback passes the data to handleUpdateResult. handleUpdateResult sets the shared
 * forceUpdate flag and, for updates that are not forced, stores today's date under
 * show_dialog_key. Other outcomes show an error toast, but only when an activity is given and
 * showToast is true.
 */
package app.live.util

import android.os.Bundle
import android.text.TextUtils
import app.anchor.detail.BaseActivity
import app.ui.dialog.UpdateDialog
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.UpdateBean
import com.evrobex.mitebex.model.UpdateResult
import java.text.SimpleDateFormat
import kotlin.math.min

object UpdateChecker {

    /**
     * Formats the current day as year-month-day for the value saved after a non-forced prompt.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Reset to false at the start of each handled result and set to true only when the server
     * marks the update as type 2.
     */
    var forceUpdate: Boolean = false

    fun showErrorToast(activity: BaseActivity?, showToast: Boolean) {
        if (null == activity) {
            return
        }
        if (showToast) {
            ToastUtils.showToast(R.string.update_error)
        }
    }

    private fun handleUpdateResult(activity: BaseActivity?, showToast: Boolean, bean: UpdateBean) {
        if (TextUtils.isEmpty(bean.downloadUrl) || TextUtils.isEmpty(bean.version)) {
            showErrorToast(activity, showToast)
            return
        }
        forceUpdate = false
        val version = bean.version
        var flag = 0
        try {
            //1：本地版本较新，0：版本相同，-1：服务器版本较新
            val currVersion = "2.4.5"
            // The version strings are split on dots and compared part by part as integers. For
            // server 2.5.0 the first parts match, then 4 - 5 = -1, so flag becomes -1.
            if (currVersion != version) {
                val currentPart = currVersion.split("\\.".toRegex()).toTypedArray()
                val serviceVersionPart = version.split("\\.".toRegex()).toTypedArray()
                val commonLength = min(currentPart.size, serviceVersionPart.size)
                var pos = 0
                var diff = 0
                while (pos < commonLength) {
                    diff = currentPart[pos].toInt() - serviceVersionPart[pos].toInt()
                    if (diff != 0) {
                        break
                    }
                    pos++
                }
                if (diff == 0) {
                    var i = pos
                    val currentPartLength = currentPart.size
                    while (i < currentPartLength) {
                        if (currentPart[i].toInt() > 0) {
                            flag = 1
                            break
                        }
                        i++
                    }
                    if (flag == 0) {
                        i = pos
                        val serviceVersionPartLength =
                            serviceVersionPart.size
                        while (i < serviceVersionPartLength) {
                            if (serviceVersionPart[i].toInt() > 0) {
                                flag = -1
                                break
                            }
                            i++
                        }
                    }
                } else if (diff > 0) {
                    flag = 1
                } else {
                    flag = -1
                }
            } else {
                flag = 0
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Only a newer server version reaches the dialog. An equal or older one, such as 2.4.5
        // itself, goes to showErrorToast.
        if (-1 == flag) {
            if (null != activity) {
                UpdateDialog().also {
                    val bundle = Bundle()
                    bundle.putSerializable("update_bean", bean)
                    it.arguments = bundle
                }.show(activity.supportFragmentManager, "update_fragment")
            }
            // Type 2 marks a forced update, and no date is saved for it.
            if (bean.updateType == 2) {
                forceUpdate = true
            } else {
                // 记录今天已弹出过更新提示
                val today = dateFormat.format(System.currentTimeMillis())
                val configEditor =
                    MMKV.defaultMMKV(
                        MMKV.SINGLE_PROCESS_MODE,
                        "YOUR_MMKV_CRYPT_KEY"
                    )
                configEditor.encode("show_dialog_key", today)
            }
        } else {
            showErrorToast(activity, showToast)
        }
    }

    fun checkUpdate(activity: BaseActivity?, showToast: Boolean) {
        // Without an activity no request is made at all.
        if (activity == null) {
            return
        }
        val params = LiveApi.instance.addCommonParams(null)
        LiveApi.instance.requestCached(
            activity,
            "live-api/v1.5.9/appVersion",
            params,
            CacheMode.NO_CACHE,
            object : ResultCallback<BaseResult>(UpdateResult::class.java) {
                override fun showErrorToast(
                    code: Int?,
                    msg: String?,
                ) {
                    super.showErrorToast(code, msg)
                    UpdateChecker.showErrorToast(activity, showToast)
                }

                override fun handleData(baseResult: BaseResult) {
                    val result: UpdateResult = baseResult as UpdateResult
                    // A response with no data ends here with no dialog and no toast. Exceptions
                    // from comparing versions or showing the dialog are caught.
                    result.data?.let {
                        try {
                            UpdateChecker.handleUpdateResult(activity, showToast, it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            },
        )
    }
}
