package com.evrobex.mitebex.activity.competitiondetails.bean

import java.io.Serializable

/**
 * 足球赛事数据
 * @property matchInfo  赛事信息
 * @property event 赛事事件集合
 */
data class FbEventBean(
     val matchInfo: FbMatchInfo?,
     val event: List<Event>?
):Serializable
