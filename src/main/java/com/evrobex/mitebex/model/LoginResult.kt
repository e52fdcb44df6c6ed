/*
 * Carries the logged-in UserInfoBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class LoginResult(val data: UserInfoBean? = null) : BaseResult()
