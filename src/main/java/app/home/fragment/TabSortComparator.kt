package app.home.fragment

/** Orders the Data tab's pages by the sort that HomeDataFragment keeps in each page's tabSort. */
class TabSortComparator : Comparator<BaseStatusFragment> {
    override fun compare(p0: BaseStatusFragment, p1: BaseStatusFragment) = compareValues(p0.tabSort, p1.tabSort)
}
