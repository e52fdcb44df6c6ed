/*
 * Event value that carries a single authorization flag as a Boolean.
 */
package com.evrobex.mitebex.model

data class PrivateStateEvent(val authorizedState: Boolean)
