/*
 * BaseResult subtype whose payload is one nullable string in data.
 */
package com.evrobex.mitebex.model

data class StringDataResult(val data:String?) : BaseResult()
