/*
 * Fixes BaseDataResult's type argument to FbMatchBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.FbMatchBean

class FbMatchResultBean : BaseDataResult<FbMatchBean>()
