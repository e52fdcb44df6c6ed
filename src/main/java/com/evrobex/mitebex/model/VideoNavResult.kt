package com.evrobex.mitebex.model

/**
 * The leagues the video list is sorted by.
 */
data class VideoNavResult(val data: List<VideoNav>? = null) : BaseResult() {
    data class VideoNav(var leagueId: Long = 0, var name: String = "")
}
