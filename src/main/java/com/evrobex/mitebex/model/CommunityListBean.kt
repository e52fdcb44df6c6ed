/*
 * Serializable community entry whose fields are nullable and read-only except readCount, which can
 * be changed after construction. It derives one image URL list and maps itself onto
 * AnchorDynamicDetailBean.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class CommunityListBean(
        val circleTopicSimpleInfo: CircleTopicSimpleInfo?,
        val content: String?,
        val createdTime: Long?,
        val id: Long?,
        val imageInfos: List<ImageInfo>?,
        val images: List<String>?,
        val isTop: Int?,
        val matchInfo: MatchInfoBean?,
        var readCount: Int?,
        val remark: String?,
        val title: String?,
        val userInfo: CommunityUserInfoBean?
): Serializable {

    /**
     * Recomputed on each read: empty or null imageInfos falls back to images.
     */
    val imagesOrInfos: List<String>? get() {
        return if(imageInfos.isNullOrEmpty()) {
            images
        }else {
            // Entries with a null imgUrl are dropped, so the list can be shorter than imageInfos.
            imageInfos.mapNotNull { it.imgUrl }
        }
    }

    /**
     * Arguments are positional; userInfo fields become null when userInfo is null, and four slots
     * get null.
     */
    fun toAnchorDynamicDetailBean(): AnchorDynamicDetailBean {
        return AnchorDynamicDetailBean(
                userInfo?.userImg,
                content,
                createdTime,
                id,
                imageInfos,
                images,
                null,
                userInfo?.nickname,
                userInfo?.userLevel,
                readCount,
                null,
                title,
                userInfo?.uid,
                remark,
                null,
                null,
                true,
                matchInfo
        )
    }
}
