/*
 * Carries RoomTopicBean rows in a mutable list, null when absent, as the data of a BaseResult
 * response.
 */
package com.evrobex.mitebex.model

data class RoomTopicListResult(val data: MutableList<RoomTopicBean>? = null) : BaseResult()
