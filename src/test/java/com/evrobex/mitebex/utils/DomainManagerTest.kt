/*
 * Tests how DomainManager picks its server from MMKV. A saved choice comes before the cached
 * list's priorities; without one, the highest priority wins. serverList merges the cached list
 * with built-in pro-domain entries.
 */
package com.evrobex.mitebex.utils

import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.model.ServerBean
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomainManagerTest {
    private val store get() = MMKV.defaultMMKV()

    private fun server(host: String, priority: Int) = ServerBean(host).apply { this.priority = priority }

    /**
     * Emptied before each test so that no server picked in an earlier test carries over.
     */
    @Before
    fun forgetChoice() = DomainManager.selectedServers.clear()

    @Test
    fun savedServerIsUsedBeforeHigherPriorities() {
        store.encode("domain_cached_save_key0", JSON.toJSONString(listOf(server("cached.example", 50))))
        store.encode("domain_selected_save_key0", JSON.toJSONString(server("saved.example", 0)))
        assertEquals("https://saved.example", DomainManager.domain.api)
    }

    @Test
    fun withoutSavedServerTheHighestPriorityIsUsed() {
        store.encode("domain_cached_save_key0", JSON.toJSONString(listOf(server("low.example", 1), server("high.example", 9))))
        assertEquals("https://high.example", DomainManager.domain.api)
    }

    @Test
    fun listsAreMergedAndANegativeCachedPriorityIsCopied() {
        store.encode("domain_selected_save_key0", JSON.toJSONString(server("saved.example", 100)))
        store.encode("domain_cached_save_key0", JSON.toJSONString(listOf(server("saved.example", -1), server("pro-domain1.example", 3))))
        // Sorted by priority, highest first; saved.example appears once, with the cached -1 rather
        // than the saved 100.
        assertEquals(
            listOf("pro-domain1.example" to 3, "pro-domain2.example" to 0, "pro-domain3.example" to 0, "saved.example" to -1),
            DomainManager.serverList.map { it.h5Domain to it.priority }
        )
    }
}
