/*
 * Holds an image id with its height and width, each nullable, as Serializable.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class ImageInfoBean(
    val imgId: Long?,
    val height: Int?,
    val width: Int?
):Serializable
