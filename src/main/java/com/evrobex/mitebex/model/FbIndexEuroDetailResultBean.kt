/*
 * Fixes BaseDataResult's type argument to IndexEuroDetailBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.IndexEuroDetailBean

class FbIndexEuroDetailResultBean : BaseDataResult<IndexEuroDetailBean>()
