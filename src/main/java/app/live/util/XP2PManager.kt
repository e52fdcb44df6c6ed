/*
 * Caches X-P2P credentials in encrypted MMKV storage, initialises the XNet SDK from them and
 * rewrites media URLs to pass through the local P2P proxy. saveConfig stores a config only when
 * appId, appKey and appSecret are all non-blank; otherwise it deletes the cache and clears
 * initialized. init reads the cache through loadConfig and does nothing once initialized is true.
 * Until then, toProxyUrl returns URLs unchanged. Saving a new valid config after init does not
 * reinitialise XNet.
 */
package app.live.util

import android.content.Context
import android.net.Uri
import android.util.Log
import com.qcloud.qvb.XNet
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.model.XP2PConfigBean

/**
 * 基于 X-P2P 网络传输组件
 */
object XP2PManager {

    private const val TAG = "XP2P"
    private const val CRYPT_KEY = "YOUR_MMKV_CRYPT_KEY"
    private const val CACHE_KEY = "config_key"

    /**
     * Set only by a successful init, and cleared only by saveConfig receiving an incomplete
     * config.
     */
    private var initialized: Boolean = false
    val isInited: Boolean
        get() = initialized
    val instance: XP2PManager
        get() = this

    /**
     * 缓存xp2p配置信息
     */
    fun saveConfig(config: XP2PConfigBean?) {
        if (config == null
            || config.appId.isNullOrBlank()
            || config.appKey.isNullOrBlank()
            || config.appSecret.isNullOrBlank()
        ) {
            // 移除配置缓存
            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY).remove(CACHE_KEY)
            // 重置初始化标志
            initialized = false
            return
        }
        // A valid config leaves initialized untouched, so XNet keeps its earlier credentials until
        // init runs again after a reset.
        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
            .encode(CACHE_KEY, config)
    }

    /**
     * 转换代理地址，将命中域名对应的路径进行转换
     */
    fun toProxyUrl(url: String?): String? {
        if (!initialized || url.isNullOrBlank()) {
            return url
        }

        // 检测是否禁止使用P2P代理
        if (KeyAccessChecker.blockedCodes?.contains(10001) == true) {
            return url
        }

        // An https URL with host h gains xhttps=1 and xhost=h. Its scheme is then replaced by the
        // XNet proxy prefix for live.p2p.com. Any exception returns the original URL.
        return try {
            // 构建请求参数
            val params = linkedMapOf<String, Any>()
            if (url.startsWith("https")) {
                // 启用 https
                params["xhttps"] = 1
            }
            // 原始地址域名
            val remoteHost = Uri.parse(url).host
            remoteHost?.let { params["xhost"] = remoteHost }
            // 对原始 url 添加请求参数
            val withParamsUrl = LiveApi
                .buildUrlWithParams(url, params)
            // 转换地址
            withParamsUrl.replaceFirst(
                "^https?://".toRegex(),
                XNet.proxyOf("live.p2p.com")
            )
        } catch (e: Exception) {
            e.printStackTrace()
            url
        }
    }

    /**
     * 获取配置信息
     */
    fun loadConfig(): XP2PConfigBean? {
        // Returns null when nothing is cached or when any of the three credentials is blank.
        return MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)
            .decodeParcelable(
                CACHE_KEY,
                XP2PConfigBean::class.java
            )?.takeIf {
                !it.appId.isNullOrBlank()
                        && !it.appKey.isNullOrBlank()
                        && !it.appSecret.isNullOrBlank()
            }
    }

    /**
     * 初始化 P2P 组件
     */
    fun init(context: Context) {
        // An exception from XNet.init is printed and leaves initialized false, so a later call can
        // try again.
        try {
            if (initialized) {
                // 已经初始化
                return
            }
            // Without a usable cached config, init returns quietly and initialized stays false.
            val config = loadConfig() ?: return
            // P2P全局初始化
            XNet.init(
                context,
                config.appId,
                config.appKey,
                config.appSecret
            )
            // 关闭调试
            XNet.disableDebug()
            // 标志已经初始化
            initialized = true
            Log.i(TAG, "Init x-p2p success.")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
