/*
 * Serializable reward entry in which only isSelected can change after construction.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class RewardBean(val amount:Int?,val day:Int?,val description:String?,val isToday:Boolean?,var isSelected : Boolean):
    Serializable
