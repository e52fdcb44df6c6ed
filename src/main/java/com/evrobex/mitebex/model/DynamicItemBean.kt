/*
 * Models one dynamic entry and merges its two image sources into one URL list.
 */
package com.evrobex.mitebex.model

/**动态
 *
 */

data class DynamicItemBean(

        var content: String?,

        val createdTime: Long,

        val id: Long,

        var imageInfos: List<ImageInfo>?,

        var images: List<String>?,

        val needJumpDetail: Boolean?,

        val remark: String?,

        val replyCount: String?,

        val title: String?,

        val viewCategory: Int,

        val viewCategoryValue: String?,

        var visiable: Boolean

) {
    /**
     * Uses imageInfos when non-empty, else returns images as is, possibly null.
     */
    val imagesOrInfos: List<String>? get() {
        return if (imageInfos.isNullOrEmpty()) images else {
            val list: MutableList<String> = ArrayList()
            for (str in imageInfos!!) {
                // Null imgUrl entries are dropped, so results can be shorter than imageInfos.
                str.imgUrl?.let { list.add(it) }
            }
            list
        }
    }
}
