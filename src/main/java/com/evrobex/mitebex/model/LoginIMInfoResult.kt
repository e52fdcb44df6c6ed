/*
 * Carries a LoginIMInfoBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class LoginIMInfoResult(val data: LoginIMInfoBean? = null) : BaseResult()
