/*
 * Extends BaseResult with one nullable CommunityListBean as its data.
 */
package com.evrobex.mitebex.model

data class CommunityDetailResult(val data: CommunityListBean?) : BaseResult()
