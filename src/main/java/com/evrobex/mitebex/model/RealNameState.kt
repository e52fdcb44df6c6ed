/*
 * Serializable holder of two integer states and an optional order number.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class RealNameState (
  var expertState: Int ,
  var anchorState: Int ,
  val orderNo: String? = null
):Serializable
