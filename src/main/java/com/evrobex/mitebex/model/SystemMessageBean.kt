package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * A system message; subCategoryId tells what a tap on it opens (parameterValue), createTime in
 * seconds.
 */
data class SystemMessageBean(
    var categoryName: String? = null,
    var categoryImg: String? = null,
    var subCategoryId: Int? = null,
    var content: String? = null,
    var images: List<String?>? = null,
    var url: String? = null,
    var parameterValue: String? = null,
    var createTime: Long = 0
) : Serializable
