package com.evrobex.mitebex.adapter.tab

/** Told which tab of a navigator was tapped. */
fun interface TabListener {
    fun onTabSelected(index: Int)
}
