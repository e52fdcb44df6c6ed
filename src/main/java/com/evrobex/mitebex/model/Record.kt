/*
 * Immutable pair of two non-null strings: a name and its record.
 */
package com.evrobex.mitebex.model

data class Record(
        val name: String,
        val record: String
)
