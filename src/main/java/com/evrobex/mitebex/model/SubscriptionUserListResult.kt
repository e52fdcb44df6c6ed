/*
 * BaseResult carrying a nullable list of SubscriptionUserBean entries as data.
 */
package com.evrobex.mitebex.model

data class SubscriptionUserListResult(val data: List<SubscriptionUserBean>?) : BaseResult()
