/*
 * Server answer whose data is the list of unlocked posts, possibly null.
 */
package com.evrobex.mitebex.model

data class UnlockDynamicListBeanResult(val data: UnlockDynamicListBean? = null) : BaseResult()
