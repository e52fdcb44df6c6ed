/*
 * Carries one RoomTopicDetailBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class RoomTopicDetailResult(val data: RoomTopicDetailBean? = null) : BaseResult()
