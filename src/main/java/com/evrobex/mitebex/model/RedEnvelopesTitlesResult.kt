/*
 * Result type that carries a nullable, mutable list of RedEnvelopesTitleBean entries on top of
 * BaseResult.
 */
package com.evrobex.mitebex.model

class RedEnvelopesTitlesResult(val data : MutableList<RedEnvelopesTitleBean>?) : BaseResult()
