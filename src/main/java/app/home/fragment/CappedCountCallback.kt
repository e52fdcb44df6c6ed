/*
 * Caches each positive level under the key in the fragment's level cache, clearing the cache once
 * it holds over 10000 entries, then always forwards the level.
 */
package app.home.fragment

/**
 * 缓存大于0的等级后再回调
 */
class CappedCountCallback(
    private val fragment: LiveChatFragment,
    private val key: String,
    private val callback: (Int) -> Unit
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val gradeLevel = (p1 as Number).toInt()
        if (gradeLevel > 0) {
            // 如果超过缓存的最大限制, 清空一次
            if (fragment.uidLevelCache.size > 10000)
                fragment.uidLevelCache.clear()
            fragment.uidLevelCache[key] = gradeLevel
        }
        callback(gradeLevel)
    }
}
