/*
 * Carries an InformationBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class InformationBeanResult(val data: InformationBean? = null) : BaseResult()
