/*
 * Extends BaseResult with a nullable data field of type GrabRedEnvelopesBean.
 */
package com.evrobex.mitebex.model

data class GrabRedEnvelopesResult(
    val data: GrabRedEnvelopesBean?
):
    BaseResult()
