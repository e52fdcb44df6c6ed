/*
 * Controls the home page's activity banner image from the result of an activity-info request. A
 * successful result goes through bindResult, which shows the image only when both an image URL and
 * a target URL are present, and hides it otherwise. An error hides it as well. A click opens the
 * target URL in an H5 page for a user who has user info. Otherwise it opens the login page, but
 * repeat clicks on the same view within two seconds are ignored, using click state stored in
 * ActivityJumpGuard.
 */
package app.home.fragment

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ActivityInfoBean
import com.evrobex.mitebex.model.ActivityInfoResult
import com.evrobex.mitebex.view.h5.H5Activity
import app.live.util.ActivityJumpGuard
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.UserSession
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 活动条幅请求回调。
 */
class ActivityBannerCallback(
    private val page: FirstHomePagerFragment,
    resultClass: Class<ActivityInfoResult>
) : ResultCallback<ActivityInfoResult>(resultClass) {

    /**
     * A null result binds nothing, so the banner keeps whatever visibility it had before.
     */
    override fun onSuccess(result: ActivityInfoResult?) {
        result?.let { bindResult(it) }
    }

    override fun showErrorToast(code: Int?, message: String?) {
        super.showErrorToast(code, message)
        page.findViewCached<SimpleDraweeView>(R.id.sdvActivityImg1)?.visibility = View.GONE
    }

    override fun bindResult(response: ActivityInfoResult) {
        val data = response.data
        // Both URLs are required because the image needs imageUrl and the click handler needs url.
        if (data?.imageUrl != null && data.url != null) {
            page.findViewCached<SimpleDraweeView>(R.id.sdvActivityImg1)?.visibility = View.VISIBLE
            page.findViewCached<SimpleDraweeView>(R.id.sdvActivityImg1)?.setImageURI(data.imageUrl)
            page.findViewCached<SimpleDraweeView>(R.id.sdvActivityImg1)?.setOnClickListener { view ->
                onBannerClick(page, data, view)
            }
        } else {
            page.findViewCached<SimpleDraweeView>(R.id.sdvActivityImg1)?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * 活动条幅点击事件
         */
        fun onBannerClick(page: FirstHomePagerFragment, bean: ActivityInfoBean, view: View) {
            if (UserSession.instance.hasUserInfo()) {
                // The H5 page opens only if the fetched flag is non-null. A null flag ends the
                // click silently.
                UserSession.instance.fetchUserFlag(page.attachedContext) { userFlag ->
                    userFlag?.run {
                        AnkoInternals.internalStartActivity(
                            page.attachedContext,
                            H5Activity::class.java,
                            arrayOf<Pair<String, Any?>>("WEB_VIEW_URL_KEY" to bean.url)
                        )
                    }
                }
            } else {
                // 2 秒内重复点击同一控件时不再跳转登录页
                val viewId = view.id
                val now = System.currentTimeMillis()
                val isRepeatClick: Boolean
                // The guard's id and time change only when a click is accepted. For example, an
                // accepted click at t=1000 causes a click at t=2500 (1500 ms later) to be ignored,
                // but a click at t=3100 (2100 ms later) is accepted.
                if (ActivityJumpGuard.lastViewId == viewId && now - ActivityJumpGuard.lastClickTime < 2000L) {
                    isRepeatClick = true
                } else {
                    ActivityJumpGuard.lastViewId = viewId
                    ActivityJumpGuard.lastClickTime = now
                    isRepeatClick = false
                }
                if (!isRepeatClick) {
                    // The click is recorded as accepted before the context check, so a click with
                    // a null context still starts a new two-second window.
                    OnePassLoginHelper.goToLoginPage(page.context ?: return)
                }
            }
        }
    }
}
