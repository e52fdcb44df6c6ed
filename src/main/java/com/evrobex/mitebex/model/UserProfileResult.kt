/*
 * Server answer whose data is the user's stored profile, possibly null.
 */
package com.evrobex.mitebex.model

data class UserProfileResult(val data: UserProfileBean? = null) : BaseResult()
