/*
 * Extends BaseResult with a nullable PagesBean page of CommunityListBean items.
 */
package com.evrobex.mitebex.model

data class CommunityListResult(val data: PagesBean<CommunityListBean>?) : BaseResult()
