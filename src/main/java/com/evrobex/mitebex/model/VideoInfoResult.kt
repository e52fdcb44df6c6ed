/*
 * Server answer whose data is a video's detail with related videos.
 */
package com.evrobex.mitebex.model

data class VideoInfoResult(val data: VideoInfoBean? = null) : BaseResult()
