/*
 * Carries a login request whose defaults are: not a prefetch, shown by dialog, resId 0,
 * requestCode -1.
 */
package com.evrobex.mitebex.model

data class MainRequestLoginEvent(
    /**
     * 是否是预请求登录
     */
    val isPrefetch: Boolean = false,
    /**
     * 是否显示dialog请求登录
     */
    val isDialog: Boolean = true,
    /** 显示请求Dialog的resId */
    val resId: Int = 0,
    /** Dialog的requestCode */
    val requestCode: Int? = -1
)
