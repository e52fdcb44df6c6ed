/*
 * Turns a list of video navigation tags into pager pages and indicator tabs on VideoListActivity,
 * one VideoListFragment for each tag, keyed by its leagueId. The fragment list and the pager
 * adapter live on the activity, so a repeated response reuses and retags the existing fragments
 * instead of rebuilding them. The tab titles are rebuilt each time in tag order, so tab i matches
 * page i. An error shows the error state, a null or empty result shows the empty state, and any
 * other result hides the state view.
 */
package app.anchor.detail

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.home.fragment.VideoListFragment
import app.live.adapter.FragmentListPagerAdapter
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.VideoListActivity
import com.evrobex.mitebex.adapter.navigator.SlideBlueLineCommonNavigator
import com.evrobex.mitebex.model.VideoNavResult
import com.evrobex.mitebex.widgets.StateView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class VideoNavCallback(val activity: VideoListActivity, type: Class<VideoNavResult>):
    ResultCallback<VideoNavResult>(type) {
    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        activity.findViewById<StateView>(R.id.vsEmptyContentHolder)?.showError()
    }

    override fun handleData(result: VideoNavResult) {
        result.data?.let { data ->
            if (activity.fragments.isEmpty()) {
                data.forEach { bean ->
                    val fragment = VideoListFragment()
                    val bundle = Bundle()
                    bundle.putLong("tag_id_param", bean.leagueId.toLong())
                    fragment.arguments = bundle
                    activity.fragments.add(fragment)
                }
            } else {
                val itemSize = activity.fragments.size
                val tagSize = data.size
                // With 5 fragments and 3 tags, the first 3 fragments are retagged and kept and the
                // last 2 are dropped. With 0 tags, every fragment is removed.
                if (itemSize >= tagSize) {
                    val newData = arrayListOf<VideoListFragment>()
                    data.forEachIndexed { index, bean ->
                        activity.fragments[index].setTagId(bean.leagueId.toLong())
                        newData.add(activity.fragments[index])
                    }
                    // The list is rebuilt in place, so the same list object stays shared with the
                    // activity.
                    activity.fragments.clear()
                    activity.fragments.addAll(newData)
                } else {
                    // With 2 fragments and 4 tags, fragments 0 and 1 are retagged and fragments 2
                    // and 3 are created with arguments.
                    for (i in 0 until itemSize) {
                        activity.fragments[i].setTagId(data[i].leagueId.toLong())
                    }
                    for (i in itemSize until tagSize) {
                        val fragment = VideoListFragment()
                        val bundle = Bundle()
                        bundle.putLong("tag_id_param", data[i].leagueId.toLong())
                        fragment.arguments = bundle
                        activity.fragments.add(fragment)
                    }
                }
            }
            // The adapter is created only once. Later responses give it the updated list and
            // notify it of the change.
            if (activity.pagerAdapter == null) {
                activity.pagerAdapter =
                    FragmentListPagerAdapter(activity.fragments, activity.supportFragmentManager)
                activity.findViewById<ViewPager>(R.id.vpHomeViewPager)
                    ?.adapter = activity.pagerAdapter
            } else {
                activity.pagerAdapter?.fragments = activity.fragments
                activity.pagerAdapter?.notifyDataSetChanged()
            }
            val tabTitles = arrayListOf<String>()
            data.forEach { bean ->
                tabTitles.add(bean.name)
            }

            activity.findViewById<MagicIndicator>(R.id.miTitleTabs)!!
                .navigator = SlideBlueLineCommonNavigator(
                activity,
                activity.findViewById<ViewPager>(R.id.vpHomeViewPager),
                tabTitles
            )
            ViewPagerHelper.bind(
                activity.findViewById<MagicIndicator>(R.id.miTitleTabs),
                activity.findViewById<ViewPager>(R.id.vpHomeViewPager)
            )
        }
        // This check runs even when data is null, and in that case the block above is skipped.
        if (result.data.isNullOrEmpty()) {
            activity.findViewById<StateView>(R.id.vsEmptyContentHolder)?.showWithIcon()
        } else {
            activity.findViewById<StateView>(R.id.vsEmptyContentHolder)?.hide()
        }
    }
}
