/*
 * Custom message bean that wraps a ScoreDataBean as its data.
 */
package com.evrobex.mitebex.utils

class ScoreDataChangedBean : BaseCustemMsgBean() {
    var data: ScoreDataBean? = null
}
