/*
 * Holds a single flag stating whether a data button is visible.
 */
package com.evrobex.mitebex.model

data class DataBtnVisibleChanged(val visible: Boolean)
