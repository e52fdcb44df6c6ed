/*
 * Sign-in state: balance, reward list and whether today is signed; every field nullable.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class SignInBean(
    val balance: Int?,
    val rewards: MutableList<RewardBean>?,
    val todaySignedIn: Boolean?
) : Serializable
