/*
 * Holds a name and a score as a pair of non-null strings.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

data class PlayerInfoItemBean(
    val name:String,val score:String
)
