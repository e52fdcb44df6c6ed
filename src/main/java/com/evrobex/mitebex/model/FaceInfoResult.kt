/*
 * Carries a FaceInfoBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class FaceInfoResult(val data: FaceInfoBean? = null) : BaseResult()
