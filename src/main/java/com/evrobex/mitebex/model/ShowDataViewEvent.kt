/*
 * Event carrying a single flag: show the data view or not.
 */
package com.evrobex.mitebex.model

data class ShowDataViewEvent(val isShow: Boolean)
