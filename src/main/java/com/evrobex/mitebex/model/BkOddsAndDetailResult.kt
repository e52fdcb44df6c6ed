/*
 * Nests the odds and a Technic block of four statistics inside a BaseResult response; every level
 * defaults to null, so any part the response lacks stays null.
 */
package com.evrobex.mitebex.model

/**
 * A basketball match's odds and main statistics (home/away pairs).
 */
data class BkOddsAndDetailResult(val data: BkOddsAndDetailBean? = null) : BaseResult() {
    data class BkOddsAndDetailBean(var odds: SimpleOddsBean? = null, var technic: Technic? = null) {
        data class Technic(
            var threePointShoot: Data? = null,
            var freeThrowShoot: Data? = null,
            var turnover: Data? = null,
            var foul: Data? = null
        ) {
            /**
             * Home and away values stay strings as received, so a reader must parse them before
             * comparing or summing.
             */
            data class Data(var home: String? = null, var away: String? = null)
        }
    }
}
