package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * Serializable, so every field type must stay serializable too.
 */
data class GetRedEnvelopesParams(
    val num: Int,// 红包个数,    Int
    val roomId: Long,// 房间id,  Long
    val sum: Int,// 红包金额,    Int
    val titleId: Long,       //红包标题对应的id   long
    val title: String,// 红包标题,  String
    val type: Int//红包类型     int
):
    Serializable
