package com.evrobex.mitebex.view.flowlayout

import android.view.View

/** Makes the tag views of a TagFlowLayout from a list of items. */
abstract class TagAdapter<T>(private val data: List<T>?) {

    val count: Int get() = data?.size ?: 0

    abstract fun getView(parent: FlowLayout?, position: Int, t: T): View

    internal fun viewAt(parent: FlowLayout, position: Int): View = getView(parent, position, data!![position])
}
