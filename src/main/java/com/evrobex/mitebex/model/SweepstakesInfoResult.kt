package com.evrobex.mitebex.model

/**
 * The lucky draw of a room: status 1 while it runs, until endTime (seconds).
 */
data class SweepstakesInfoResult(val data: SweepstakesInfo? = null) : BaseResult() {
    data class SweepstakesInfo(var status: Int? = null, var endTime: Long = 0)
}
