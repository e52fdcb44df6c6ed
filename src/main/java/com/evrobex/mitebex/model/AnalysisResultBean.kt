/*
 * Fixes BaseDataResult's type argument to AnalysisBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.AnalysisBean

class AnalysisResultBean : BaseDataResult<AnalysisBean>()
