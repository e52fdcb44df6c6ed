/*
 * Carries only one Boolean, isLeft, which data class equality compares.
 */
package com.evrobex.mitebex.model

data class ChangeToRealNameInput(val isLeft: Boolean)
