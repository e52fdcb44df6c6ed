/*
 * Fixes BaseDataResult's type argument to OddsBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.OddsBean

class BkOddsResultBean : BaseDataResult<OddsBean>()
