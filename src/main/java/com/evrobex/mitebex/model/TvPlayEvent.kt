/*
 * Wraps a single nullable CastScreenDeviceBean in its info field.
 */
package com.evrobex.mitebex.model

data class TvPlayEvent(
    val info: CastScreenDeviceBean?
)
