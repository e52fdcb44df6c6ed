/*
 * Hosts two child tabs, a topic list and a followed list, switched by two header TextViews whose
 * selected state mirrors the current tab. Opening the followed tab or the post screen requires
 * stored user info; otherwise a MainRequestLoginEvent is posted on EventBus. The post button's
 * request carries loginRequestCode, and onMessageEvent opens the post screen when a LoginEvent
 * returns that code.
 */
package app.home.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CreateStickerActivity
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.MainRequestLoginEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityFragment : TabFragment(R.layout.fragment_community), View.OnClickListener {

    /**
     * Tags the post button's login request so its LoginEvent can be told apart in onMessageEvent.
     */
    private val loginRequestCode = 20001
    lateinit var communityFirstFragment: CircleTopicFragment
    lateinit var communityFollowFragment: ExpertSubscriptionFragment // 关注

    override fun initView() {
        view?.findViewById<TextView>(R.id.tvCommunity)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.tvCommunityFollow)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.llCommunityPost)?.setOnClickListener(this)
        // Both child fragments are assigned before switchToTab(0), since getChildTabs reads these
        // lateinit fields.
        communityFirstFragment = CircleTopicFragment()
        communityFollowFragment = ExpertSubscriptionFragment()
        switchToTab(0)
    }

    /**
     * Index 0 is the topic fragment and index 1 the followed fragment, matching the indices passed
     * to switchToTab.
     */
    override fun getChildTabs(): List<TabFragment> {
        return arrayOf(
            communityFirstFragment,
            communityFollowFragment
        ).toList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCommunity -> {
                // The isSelected check skips switching to the tab already shown.
                if (view?.findViewById<TextView>(R.id.tvCommunity)?.isSelected == false) {
                    switchToTab(0)
                }
            }

            R.id.tvCommunityFollow -> {
                if (view?.findViewById<TextView>(R.id.tvCommunityFollow)?.isSelected == false) {
                    if(UserSession.instance.hasUserInfo()) {
                        switchToTab(1)
                    } else {
                        // Posted without loginRequestCode, unlike the post button's request.
                        EventBus.getDefault().post(MainRequestLoginEvent(false,false))
                    }
                }
            }

            R.id.llCommunityPost -> {
                if (UserSession.instance.hasUserInfo()) {
                    openCreateSticker()
                } else {
                    EventBus.getDefault().post(MainRequestLoginEvent(false,false, v.id ,loginRequestCode))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns true; onMessageEvent relies on this fragment being registered with EventBus.
     */
    override fun needEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent?) {
        // A null event or one with another request code is ignored.
        if (event?.requestCode == loginRequestCode) {
            openCreateSticker()
        }
    }

    override fun switchToTab(tabIndex: Int) {
        super.switchToTab(tabIndex)
        // Only index 0 selects the community header; any other index selects the follow header.
        val isCommunity = tabIndex == 0
        view?.findViewById<TextView>(R.id.tvCommunity)?.isSelected = isCommunity
        view?.findViewById<TextView>(R.id.tvCommunityFollow)?.isSelected = !isCommunity
    }


    /**
     * The loading dialog shown here is dismissed only from the callback passed to
     * CreateStickerActivity.launch.
     */
    fun openCreateSticker() {
        showLoading()
        CreateStickerActivity.launch(requireContext()) {
            dismissLoading()
        }
    }
}
