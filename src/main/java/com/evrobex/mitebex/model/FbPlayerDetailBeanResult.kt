/*
 * Carries an FbPlayerDetailBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class FbPlayerDetailBeanResult(val data: FbPlayerDetailBean? = null) : BaseResult()
