/*
 * Fixes BaseDataResult's type argument to IndexDetailBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.IndexDetailBean

class FbIndexDetailResultBean : BaseDataResult<IndexDetailBean>()
