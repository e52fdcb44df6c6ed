/*
 * Fixes BaseDataResult's type argument to OddsEuroBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.OddsEuroBean

class FbOddsEuroResultBean : BaseDataResult<OddsEuroBean>()
