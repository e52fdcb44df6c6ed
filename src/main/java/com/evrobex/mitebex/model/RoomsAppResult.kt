/*
 * Carries one PagesBean page of RoomBean rows as the data of a BaseResult response, null when
 * absent.
 */
package com.evrobex.mitebex.model

data class RoomsAppResult(val data: PagesBean<RoomBean>? = null) : BaseResult()
