/*
 * Adds an optional page of DiaryReplyOfCommunityByUid records to the fields of BaseResult.
 */
package com.evrobex.mitebex.model

data class DiaryReplyOfCommunityByUidResult(
    val data: PagesBean<DiaryReplyOfCommunityByUid>?
) : BaseResult()
