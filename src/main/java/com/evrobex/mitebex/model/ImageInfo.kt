/*
 * Holds an image's height, width and URL, each nullable, as Serializable.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class ImageInfo(
    val height: Int?,
    val width: Int?,
    val imgUrl: String?,
):Serializable
