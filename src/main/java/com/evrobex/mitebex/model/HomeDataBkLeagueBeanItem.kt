package com.evrobex.mitebex.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A team's row in a basketball league table; scoreTitle and scoreColor mark the zone it is in.
 */
@Parcelize
data class HomeDataBkLeagueBeanItem(
    var teamId: String? = null,
    var ranking: String? = null,
    var teamLogo: String? = null,
    var teamName: String? = null,
    var sheng: String? = null,
    var fu: String? = null,
    var shengL: String? = null,
    var shengC: String? = null,
    var nearTen: String? = null,
    var status: String? = null,
    var scoreTitle: String? = null,
    var scoreColor: String? = null
) : Parcelable
