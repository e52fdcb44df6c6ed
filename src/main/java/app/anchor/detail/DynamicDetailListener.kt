/*
 * Handles the anchor detail result: a visible detail triggers a dynamic list refresh through
 * EventBus and is copied into bean and bound to the activity.
 */
package app.anchor.detail

import com.evrobex.mitebex.activity.AnchorDynamicDetailActivity
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.EventMsg
import app.course.league.AnchorFollowHelper
import org.greenrobot.eventbus.EventBus

class DynamicDetailListener(
    private val bean: AnchorDynamicDetailBean,
    private val activity: AnchorDynamicDetailActivity
) : AnchorFollowHelper.AnchorDetailCallback {

    override fun onAnchorDetail(detail: AnchorDynamicDetailBean?) {
        // Comparing with true also treats a null visiable as not visible.
        if (detail != null && detail.visiable == true) {
            EventBus.getDefault().post(EventMsg("NOTIFY_FRAGMENT_DYNAMIC_LIST", "刷新列表吧"))
            bean.visiable = true
            bean.content = detail.content
            bean.imageInfos = detail.imageInfos
            bean.images = detail.images
            activity.bindDetail(detail)
            return
        }
        if (bean.content == null || bean.content.isNullOrEmpty()) {
            // setFollowState receives true only when viewCategory is 2, and isFollowed stops this
            // block from running twice.
            if (!activity.isFollowed) {
                activity.setFollowState(bean.viewCategory == 2)
                activity.isFollowed = true
            }
            // Runs whenever bean has no content, even when the follow state was already set.
            activity.requestFollowStatus(false)
        }
    }
}
