/*
 * Holds one dynamic post with its author, content, images and match info. Several fields are var,
 * so they can be changed after the object is created. imagesOrInfos derives a single image URL
 * list from the two image fields.
 */
package com.evrobex.mitebex.model

data class AnchorDynamicDetailBean(
        val avatar: String?,
        var content: String?,
        val createdTime: Long?,
        val id: Long?,
        var imageInfos: List<ImageInfo>?,
        var images: List<String>?,
        val needJumpDetail: Boolean?,
        val nickName: String?,
        val level: Int?,
        var replyCount: Int?,
        val roomId: Long?,
        val title: String?,
        val userId: Long?,
        val remark: String?,
        val viewCategoryValue: String?,
        val viewCategory: Int?,
        var visiable: Boolean?,
        val matchInfo: MatchInfoBean?
) {

    /**
     * Image URLs from imageInfos when present and not empty, otherwise images.
     */
    val imagesOrInfos: List<String>? get() {
        val urls = imageInfos
        // A null or empty imageInfos falls back to images, which may itself be null.
        return if (urls.isNullOrEmpty()) images else {
            val imageList = mutableListOf<String>()
            urls.forEach {
                // Entries with a null imgUrl are skipped, so two infos with one null URL give a
                // one-item list.
                it.imgUrl?.let { it1 -> imageList.add(it1) }
            }
            imageList
        }
    }
}
