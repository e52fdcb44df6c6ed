package com.evrobex.mitebex.model

/**
 * The live room turned to landscape (isLand) or back to portrait.
 */
data class LiveDetailOrientationChanged(val isLand: Boolean)
