package com.evrobex.mitebex.model

/**
 * A user logged in; requestCode tells which screen asked for the login.
 */
data class LoginEvent(val userInfoBean: UserInfoBean, val requestCode: Int?)
