/*
 * Serializable pair of an optional numeric id and an optional title.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class RedEnvelopesTitleBean(val id:Long?,val title:String?) :
    Serializable
