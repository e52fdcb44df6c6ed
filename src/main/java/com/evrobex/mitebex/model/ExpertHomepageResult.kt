/*
 * Carries an ExpertHomepageBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class ExpertHomepageResult(val data: ExpertHomepageBean? = null) : BaseResult()
