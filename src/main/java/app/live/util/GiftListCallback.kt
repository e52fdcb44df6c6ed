/*
 * Stores a fetched gift list in GiftCache.giftList and passes it to an optional listener. The
 * Boolean tells which path delivered it: true from onResult, false from handleData.
 */
package app.live.util

import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.GiftBean
import com.evrobex.mitebex.model.GiftListResult

internal class GiftListCallback(
    private val callback: ((Boolean, List<GiftBean>?) -> Unit)?,
    resultClass: Class<GiftListResult>?
) :
    ResultCallback<BaseResult>(resultClass) {
    override fun onResult(result: BaseResult?) {
        (result as GiftListResult?)?.let {
            // Only giftList is replaced here; GiftCache.giftMap keeps whatever entries it already
            // held.
            GiftCache.giftList = it.data
            callback?.invoke(true, GiftCache.giftList)
        }
    }

    override fun handleData(result: BaseResult) {
        GiftCache.giftList = (result as GiftListResult).data
        callback?.invoke(false, GiftCache.giftList)
    }
}
