/*
 * Carries an FbTeamDetailBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class FbTeamDetailBeanResult(val data: FbTeamDetailBean? = null) : BaseResult()
