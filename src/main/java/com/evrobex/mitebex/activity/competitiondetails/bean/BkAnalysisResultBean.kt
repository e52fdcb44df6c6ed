/*
 * A server result that carries a KbAnalysisBean, the basketball match analysis.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import com.evrobex.mitebex.model.BaseDataResult

class BkAnalysisResultBean : BaseDataResult<KbAnalysisBean>()
