/*
 * Carries a VideoDataChanged from the utils package as the data of a BaseResult response, null
 * when absent.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.utils.VideoDataChanged

data class MatchVideoInfoResult(val data: VideoDataChanged? = null) : BaseResult()
