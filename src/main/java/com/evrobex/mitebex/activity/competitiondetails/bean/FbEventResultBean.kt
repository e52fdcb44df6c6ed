/*
 * Puts a nullable FbEventBean in the data field of a BaseResult response.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import com.evrobex.mitebex.model.BaseResult

data class FbEventResultBean(
    var data: FbEventBean? = null
) : BaseResult()
