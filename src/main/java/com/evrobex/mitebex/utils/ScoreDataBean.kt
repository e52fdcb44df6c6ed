/*
 * Serializable holder for a string payload tagged with a topic.
 */
package com.evrobex.mitebex.utils

import java.io.Serializable

class ScoreDataBean : Serializable{
    var payload: String? = null
    var topic: String? = null
}
