/*
 * Result type whose data is an optional XP2PConfigBean, extending BaseResult.
 */
package com.evrobex.mitebex.model

 data class XP2PConfigResult(val data: XP2PConfigBean?) : BaseResult(){}
