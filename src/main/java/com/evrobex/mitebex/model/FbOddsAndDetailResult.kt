/*
 * Nests the odds and a Technic block of five statistics inside a BaseResult response; every level
 * defaults to null, so a missing part stays null.
 */
package com.evrobex.mitebex.model

/**
 * A football match's odds and main statistics (home/away pairs).
 */
data class FbOddsAndDetailResult(val data: FbOddsAndDetailBean? = null) : BaseResult() {
    data class FbOddsAndDetailBean(var odds: SimpleOddsBean? = null, var technic: Technic? = null) {
        data class Technic(
            var ball_rate: Data? = null,
            var shoot: Data? = null,
            var corner: Data? = null,
            var yellow_card: Data? = null,
            var red_card: Data? = null
        ) {
            /**
             * Each statistic is a pair of home and away strings; a reader must parse them before
             * doing arithmetic.
             */
            data class Data(var home: String? = null, var away: String? = null)
        }
    }
}
