package app.home.fragment

import com.evrobex.mitebex.model.HomeDataEditBean

/** Orders the Data tab's leagues by sort: pinned leagues (negative sort) first. */
class EditBeanSortComparator : Comparator<HomeDataEditBean> {
    override fun compare(p0: HomeDataEditBean, p1: HomeDataEditBean) = compareValues(p0.sort, p1.sort)
}
