/*
 * Extends BaseResult with a nullable data field of type GetRedEnvelopesBean.
 */
package com.evrobex.mitebex.model

data class GetRedEnvelopesResult(
    val data: GetRedEnvelopesBean?
):BaseResult()
