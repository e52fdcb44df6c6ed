/*
 * Serializable holder of nullable count, win and winrate integers.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class NearMiddleHighBean(
        val count: Int?,
        val win: Int?,
        val winrate: Int?
): Serializable
