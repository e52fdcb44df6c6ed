/*
 * Fixes BaseDataResult's type argument to BkMatchBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.BkMatchBean

class BkMatchResultBean : BaseDataResult<BkMatchBean>()
