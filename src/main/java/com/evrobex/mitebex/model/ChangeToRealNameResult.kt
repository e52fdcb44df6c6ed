/*
 * Returns isLeft with an Int result; orderNo defaults to null when omitted.
 */
package com.evrobex.mitebex.model

data class ChangeToRealNameResult(val isLeft: Boolean,val result : Int,val orderNo : String? = null)
