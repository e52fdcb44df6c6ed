/*
 * Caches the gift catalogue in memory as a list plus a map from gift id to gift. fetchGift first
 * tries the map, then builds it from a cached list, and only then asks LiveApi.getGift. Both
 * server callbacks refill the list and map before answering.
 */
package app.live.util

import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.GiftBean
import com.evrobex.mitebex.model.GiftListResult

internal object GiftCache {

    var giftList: List<GiftBean>? = null

    /**
     * Keyed by gift id; if two gifts share an id, the later one in the list wins.
     */
    var giftMap: MutableMap<Long, GiftBean>? = null

    /**
     * An id that isn't in a cached map or list gives callback(null) straight away.
     */
    fun fetchGift(giftId: Long, callback: (GiftBean?) -> Unit) {
        giftMap?.let {
            callback(it[giftId])
            return
        }

        giftList?.let {
            buildGiftMap()
            callback(giftMap!![giftId])
            return
        }

        // Set once onResult has delivered a gift, so handleData doesn't deliver it a second time.
        var found = false
        LiveApi.getGift(null, object :
            ResultCallback<BaseResult>(GiftListResult::class.java) {
            public override fun onResult(result: BaseResult?) {
                (result as GiftListResult?)?.let {
                    giftList = it.data
                    giftMap = mutableMapOf()
                    giftList?.forEach { gift ->
                        giftMap!![gift.id] = gift
                    }
                    val gift = giftMap!![giftId]
                    if (gift != null) {
                        found = true
                        callback(gift)
                    }
                }
            }

            public override fun handleData(result: BaseResult) {
                giftList = (result as GiftListResult).data
                giftMap = mutableMapOf()
                giftList?.forEach { gift ->
                    giftMap!![gift.id] = gift
                }

                if (!found) {
                    callback(giftMap!![giftId])
                }
            }
        })
    }

    /**
     * Replaces the map, so a null giftList leaves an empty map rather than a null one.
     */
    fun buildGiftMap() {
        giftMap = mutableMapOf()
        giftList?.forEach { gift ->
            giftMap!![gift.id] = gift
        }
    }
}
