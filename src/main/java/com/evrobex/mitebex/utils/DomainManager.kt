/*
 * Chooses and remembers the server used for each of three environments (PRO, UAT, TEST) and builds
 * URLs from it. The environment is read from MMKV once and cached in cachedDomainType. The domain
 * getter looks first in selectedServers, then at the saved selection, then at the first entry of
 * serverList. serverList merges the saved selection, a list cached in MMKV and the built-in
 * arrays, drops entries that match by isEquals, and sorts by descending priority. Every MMKV
 * access opens the same encrypted single-process instance, and the per-type keys end with the
 * type's value.
 */
package com.evrobex.mitebex.utils

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.model.ServerBean

//域名管理类
object DomainManager {
        /**
         * One shared object, so every caller sees the same cache and selections.
         */
        val instance: DomainManager
            get() = this
        private const val CRYPT_KEY = "MMKV_CRYPT_KEY_PLACEHOLDER"
        /**
         * Null until domainType reads MMKV or setDomainType runs. After that, the stored int is
         * not read again.
         */
        private var cachedDomainType: DomainType? = null
        /**
         * Built-in lists for each environment. serverList merges them after any saved or cached
         * entries, so a match found earlier keeps its copy.
         */
        @Suppress("SpellCheckingInspection")
        private var proServers = arrayOf(ServerBean("pro-domain1.example"), ServerBean("pro-domain2.example"), ServerBean("pro-domain3.example"))
        private var uatServers = arrayOf(ServerBean("uat-domain.example"))
        private var testServers = arrayOf(ServerBean("test-domain.example"))
        /**
         * Holds one chosen server per domain type. The domain getter fills it lazily; the domain
         * probe sets and clears it.
         */
        val selectedServers: MutableMap<DomainType, ServerBean> = LinkedHashMap()

    //读取保存的选中线路
    fun loadSavedServer(): ServerBean? {
        val encryptedMMKV = MMKV.defaultMMKV(
            MMKV.SINGLE_PROCESS_MODE,
            CRYPT_KEY
        )!!
        // Key for the current type, e.g. domain_selected_save_key1 for UAT. A missing or empty
        // string returns null.
        val json = encryptedMMKV.decodeString("domain_selected_save_key" + domainType.value)
        return if (!TextUtils.isEmpty(json)) {
            JSON.parseObject(json, ServerBean::class.java)
        } else null
    }

    val domain: ServerBean
        get() {
            // The result is stored in selectedServers, so later calls skip MMKV until that entry
            // is replaced.
            val type: DomainType = domainType
            var server: ServerBean? = selectedServers[type]
            if (server == null) {
                server = loadSavedServer()  //首先取保存的
                if (server == null) {
                    // Index 0 holds the highest priority after sorting. The list is never empty,
                    // because the built-in array for every type is merged in.
                    server = serverList[0] //serverList第一个
                }
                selectedServers[type] = server!!
            }
            return server
        }

    val domainType: DomainType
        get() {
            if (cachedDomainType == null) {
                try {
                    val encryptedMMKV = MMKV.defaultMMKV(
                        MMKV.SINGLE_PROCESS_MODE,
                        CRYPT_KEY
                    )
                    val type = encryptedMMKV.decodeInt(
                        "domain_type_save_key", 0
                    )
                    // A missing key reads as 0, which is PRO. A stored int outside 0..2 makes
                    // values()[type] throw, and the catch also falls back to PRO.
                    cachedDomainType = DomainType.values()[type]
                } catch (e: Exception) {
                    e.printStackTrace()
                    cachedDomainType = DomainType.PRO
                }
            }
            return cachedDomainType!!
        }

    val serverList: Array<ServerBean>
        get() {
            val temp: MutableList<ServerBean> =
                ArrayList()
            //如果不是UAT环境 先加入用户选中的线路
            if (domainType != DomainType.UAT) {
                // UAT skips this block, so its list comes only from uatServers.
                val server = loadSavedServer()
                if (server != null) {
                    temp.add(server)
                }
                val encryptedMMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE,
                    CRYPT_KEY
                )
                val json = encryptedMMKV.decodeString(
                    "domain_cached_save_key" + domainType.value
                )
                val cachedServers: List<ServerBean>? = if (!TextUtils.isEmpty(json)) {
                    JSON.parseArray(json, ServerBean::class.java)
                } else {
                    null
                }
                if (cachedServers != null && cachedServers.isNotEmpty()) {
                    // Only a negative cached priority is copied onto the saved entry, so a line
                    // the cache ranks down keeps that rank. indexOf matches by equals, while
                    // merging uses isEquals.
                    if (server != null) {
                        val index: Int = cachedServers.indexOf(server)
                        if (index >= 0) {
                            val priority = cachedServers[index].priority
                            if (priority < 0) {
                                server.priority = priority
                            }
                        }
                    }
                    // A cached entry that isEquals the saved one is skipped, because the saved
                    // entry is already in temp.
                    mergeServers(cachedServers, temp)
                }
            }
            val serversFromCode: Array<ServerBean>? = when (domainType) {
                DomainType.PRO -> proServers
                DomainType.UAT -> uatServers
                DomainType.TEST -> testServers
            }
            // Built-in servers are merged last, so any saved or cached entry matching one by
            // isEquals takes its place.
            mergeServers(listOf(*serversFromCode!!), temp)
            if (temp.size > 1) {
                // The sort is stable, so equal priorities keep merge order: saved, then cached,
                // then built-in.
                temp.sortWith(PriorityComparator())
            }
            return temp.toTypedArray()
        }

    // 按优先级从高到低排序
    private class PriorityComparator : Comparator<ServerBean> {
        /**
         * The arguments are swapped so that higher priority sorts first. For example, priorities
         * 1, 5, -2 come out as 5, 1, -2.
         */
        override fun compare(o1: ServerBean, o2: ServerBean): Int {
            return compareValues(o2.priority, o1.priority)
        }
    }

    /**
     * Appends each src entry that has no isEquals match in dst. Because dst grows during the loop,
     * duplicates inside src are dropped too. A null src leaves dst unchanged.
     */
    fun mergeServers(
        src: List<ServerBean>?,
        dst: MutableList<ServerBean>
    ) {
        if (src != null) {
            for (bean in src) {
                var isNew = true
                for (selected in dst) {
                    if (selected.isEquals(bean)) {
                        isNew = false
                        break
                    }
                }
                if (isNew) {
                    dst.add(bean)
                }
            }
        }
    }

    val downloadUrl: String
        get() {
            return if ("Official" == "Baidu3" ||
                "Official" ==
                "Baidu4"
            ) {
                "http://dl.download-domain.example/"
            } else {
                // Going through domain may read MMKV and fill selectedServers on first use.
                val server = domain
                server.download
            }
        }

    val currentTypeName: String
        get() = getTypeName(domainType)
    fun getTypeName(type: DomainType): String {
        return when (type) {
            DomainType.PRO -> "生产(PRO)"
            DomainType.UAT -> "预发布(PRE/UAT)"
            DomainType.TEST -> "测试(TEST/DEV)"
        }
    }
    val h5WebUrl: String
        get() {
            val server = domain
            return server.h5Web
        }

    fun getPolicyUrl(tab: Int): String {
        return if (("Official" == "Baidu3" ||
                "Official" ==
                "Baidu4") && tab == 0
        ) {
            "http://m.test-domain.example/serviceAgreement.html"
        } else if (("Official" == "Baidu3" ||
                "Official" == "Baidu4") && tab == 1
        ) {
            "http://m.test-domain.example/privacyAgreement.html"
        } else if ("Official" == "JieBaoTy") {
            // Example: tab 1 gives <h5Web>/policy?tab=1&coid=3&channel=Official.
            h5WebUrl + "/policy?tab=" + tab + "&coid=3&channel=Official"
        } else {
            h5WebUrl + "/policy?tab=" + tab + "&channel=Official"
        }
    }

    val logoUrl: String
        get() {
            val server = domain
            return "http://resource." + server.h5Domain + "/h5/logo.png"
        }



    /**
     * value is both the persisted int and the key suffix. It equals the ordinal, which domainType
     * relies on when it indexes values().
     */
    enum class DomainType(val value: Int) {
        PRO(0), UAT(1), TEST(2);
    }

    fun setDomainType(type: DomainType) {
        // The cache is set before persisting, so domainType switches at once. selectedServers is
        // keyed by type, so the new type resolves its own server.
        cachedDomainType = type
        val encryptedMMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE,
            CRYPT_KEY
        )
        encryptedMMKV.encode("domain_type_save_key", type.value)
    }
}
