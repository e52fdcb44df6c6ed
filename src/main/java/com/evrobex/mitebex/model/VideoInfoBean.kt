package com.evrobex.mitebex.model

/**
 * A video's detail: the video, the match it belongs to (if any) and related videos.
 */
data class VideoInfoBean(
    var video_info: VideoItemBean? = null,
    var game_info: GameInfo? = null,
    var related_video: MutableList<VideoItemBean>? = null
) {
    data class GameInfo(
        var homeChs: String? = null,
        var awayChs: String? = null,
        var homeLogo: String? = null,
        var awayLogo: String? = null,
        var homeScore: Int? = null,
        var awayScore: Int? = null
    )
}
