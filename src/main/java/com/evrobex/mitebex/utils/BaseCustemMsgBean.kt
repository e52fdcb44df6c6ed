/*
 * Serializable base class that gives every custom message bean a nullable businessType.
 */
package com.evrobex.mitebex.utils

import java.io.Serializable

open class BaseCustemMsgBean : Serializable{
   var businessType: String? = null
}
