package common.app.module.fragment

import app.home.fragment.BaseCommunityListFragment

/** An expert's own community posts (the diary tab of the expert homepage), by the "expert_id" argument. */
class ExpertDiaryFragment : BaseCommunityListFragment() {
    override fun getListType(): Int = 1

    override fun getRequestParams(): Map<String, Any?> = mapOf("uid" to arguments?.getLong("expert_id"))
}
