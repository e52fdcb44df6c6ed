/*
 * Adds a nullable UploadImageBean payload to the fields inherited from BaseResult.
 */
package com.evrobex.mitebex.model

data class UploadImageResult(
    val data: UploadImageBean?
) : BaseResult()
