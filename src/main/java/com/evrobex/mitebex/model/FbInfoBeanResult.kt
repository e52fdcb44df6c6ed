/*
 * Fixes BaseDataResult's type argument to BallInfoBean as a named result type.
 */
package com.evrobex.mitebex.model

import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean

class FbInfoBeanResult : BaseDataResult<BallInfoBean>()
