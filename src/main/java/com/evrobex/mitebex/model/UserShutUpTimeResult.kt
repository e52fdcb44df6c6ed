/*
 * Server answer listing the mute durations a user can choose from.
 */
package com.evrobex.mitebex.model

data class UserShutUpTimeResult(val data: List<UserShutUpTimeBean>? = null) : BaseResult()
