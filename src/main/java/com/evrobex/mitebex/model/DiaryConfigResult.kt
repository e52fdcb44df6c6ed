/*
 * Adds an optional DiaryConfigBean payload to the fields inherited from BaseResult.
 */
package com.evrobex.mitebex.model

data class DiaryConfigResult(
    val data: DiaryConfigBean?
) : BaseResult()
