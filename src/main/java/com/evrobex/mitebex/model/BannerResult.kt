package com.evrobex.mitebex.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The banners of all places; kept in MMKV so that the screens show them before the next answer.
 */
@Parcelize
data class BannerResult(val data: List<BannerBean>? = null) : BaseResult(), Parcelable
