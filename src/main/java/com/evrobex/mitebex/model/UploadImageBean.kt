/*
 * Serializable pair of a nullable image id and image URL.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class UploadImageBean(
    val imgId: Long?,
    val imgUrl: String?
) : Serializable
