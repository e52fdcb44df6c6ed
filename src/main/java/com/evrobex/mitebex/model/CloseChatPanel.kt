/*
 * Data class whose one nullable sender defaults to null, so CloseChatPanel() is valid.
 */
package com.evrobex.mitebex.model

data class CloseChatPanel(val sender:String?=null)
