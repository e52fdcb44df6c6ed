/*
 * Serializable community reply record with topic info, content, parent post, creation time and
 * read count, all nullable.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class DiaryReplyOfCommunityByUid(
    val circleTopicSimpleInfo: CircleTopicSimpleInfo?,
    val content: String?,
    val createdTime: Long?,
    val parentId: Long?,
    val parentTitle: String?,

    val readCount: Int?
) : Serializable
