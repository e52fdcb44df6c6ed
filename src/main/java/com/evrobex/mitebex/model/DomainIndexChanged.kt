/*
 * Immutable holder for one integer index, compared by value as a data class.
 */
package com.evrobex.mitebex.model

data class DomainIndexChanged(val index:Int)
