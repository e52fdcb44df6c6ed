/*
 * Carries a RoomDetailBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class RoomDetailResult(val data: RoomDetailBean? = null) : BaseResult()
