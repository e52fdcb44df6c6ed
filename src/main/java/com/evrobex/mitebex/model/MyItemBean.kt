/*
 * Holds a title resource, an icon resource and a click handler for one item.
 */
package com.evrobex.mitebex.model

import android.view.View

data class MyItemBean(
    var titleRes:Int,
    val iconRes:Int,
    val onClick:((View)->Unit)
)
