/*
 * Fixes BaseDataResult's type argument to BkLineupBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.BkLineupBean

class BkLineupResult : BaseDataResult<BkLineupBean>()
