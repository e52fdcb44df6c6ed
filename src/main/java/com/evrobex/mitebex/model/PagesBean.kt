package com.evrobex.mitebex.model

/**
 * One page of a list: its rows and where it stands among the pages.
 */
class PagesBean<T> {
    var rows: MutableList<T>? = null
    var pages: Int? = null
    var page: Int? = null
    var size: Int? = null
    var total: Int? = null
}
