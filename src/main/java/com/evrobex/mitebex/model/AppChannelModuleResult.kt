package com.evrobex.mitebex.model

/**
 * What this channel of the app may show: status 1 turns the extra key on, moduleIds are the codes
 * that are switched off, imStatus other than 1 turns the chat off.
 */
data class AppChannelModuleResult(val data: ChannelModule? = null) : BaseResult() {
    data class ChannelModule(var status: Int? = null, var moduleIds: List<Int>? = null, var imStatus: Int? = null)
}
