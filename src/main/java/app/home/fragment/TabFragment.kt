/*
 * Base for tab pages that tracks whether the page is really visible to the user and helps route
 * nested tab navigation. Visibility combines three inputs: resume and pause, hidden state, and
 * MainTabChangedEvent from EventBus. Each input updates isMainTabSelected or calls dispatchVisible
 * or dispatchInvisible, and the isVisibleToUser flag makes each change fire only once. Child tabs
 * come from a getChildTabs override and switchToTab shows one at a time in R.id.content_tab. A
 * path kept in arguments under "navigate_to_main_fragments" is used one level at a time:
 * navigateByNames stores it, initData replays it, and forwardNavigationTo passes what remains to
 * the chosen child.
 */
package app.home.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MainActivity
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.MainTabChangedEvent

import base.BaseFragment

import java.util.regex.Pattern

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Tab page that may host child tabs. logVisible and logInvisible fire only while the page is
 * resumed, not hidden, and its main tab is selected.
 */
open class TabFragment : BaseFragment {
    /**
     * Emptied through clearViewCache when the view is destroyed, so no entry outlives its view
     * hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * This page's position among the main tabs. onMessageEvent compares it with the event indexes.
     * It is set from MainActivity on attach and restored from saved state.
     */
    protected var selectedIndex: Int? = null
    /**
     * Last index passed to switchToTab. Calling again with the same index returns before any
     * transaction.
     */
    var navigatedIndex: Int? = null

    /** The child tab that switchToTab shows now. */
    private var currentChildFragment: TabFragment? = null

    /**
     * True while this page's main tab is the selected one. Visibility is only dispatched while it
     * holds.
     */
    private var isMainTabSelected = false

    /**
     * Guard flag so visible and invisible callbacks fire only on a real change, not on repeated
     * calls.
     */
    protected var isVisibleToUser = false

    constructor(contentId: Int) : super(contentId)

    var bannerConfig: BannerResult?=null // 轮播图配置

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            if (!needEventBus()) {
                val message = "Must open eventbus! ${javaClass.name}"
                Log.e("BaseFragmentTag", message)
            }
            // Only a MainActivity host supplies the index. With any other host, selectedIndex
            // stays as it was.
            setCurrentIndex(context.currentIndex)
        }
        // Set on every attach, whatever the host. A later event that moves away from this tab
        // clears it.
        isMainTabSelected = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragTabView= super.onCreateView(inflater, container, savedInstanceState)
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
        // Replaced on each onCreateView with whatever is stored under this key.
        bannerConfig= mmkv.decodeParcelable("BANNER_CONFIG_RESULT_BEAN", BannerResult::class.java)

        // Returning false leaves the touch unconsumed, so the page still gets normal touch
        // handling after the keyboard is hidden.
        fragTabView?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(context !=null && context is Activity){
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    if(imm!=null)
                        imm.hideSoftInputFromWindow((context as? Activity)?.currentFocus?.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                return false
            }
        })
        return fragTabView
    }

    override fun needEventBus(): Boolean {
        return true
    }

    override fun initView() {

    }

    override fun loadData() {

    }

    /**
     * Replays a path stored by navigateByNames while this page was not yet added. With stored
     * ["A","B","C"], next is "B", so the child whose simple class name is B is shown and receives
     * ["B","C"].
     */
    override fun initData() {
        val childTabs = getChildTabs()
        // 如果存在子级 有可能是 转发节点到子页面的
        if (null != childTabs) {
            val stringList = arguments?.getStringArrayList("navigate_to_main_fragments")
            //如果栈中的要跳来的页面
            if (stringList?.isNotEmpty() == true && (stringList?.size ?: 0) >= 2) {
                //取下一级的index
                val next = stringList[1]
                // numeric entries are tab indexes, anything else is a fragment class name
                if (next.isNullOrEmpty() || !Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(next).matches()) {
                    for (i in childTabs.indices) {
                        if (next == childTabs[i].javaClass.simpleName) {//子模块名和要跳转的对应
                            switchToTab(i)
                            forwardNavigationTo(childTabs[i])
                            break
                        }
                    }
                } else {
                    val nextIndex = next.toInt()
                    switchToTab(nextIndex)
                    forwardNavigationTo(childTabs[nextIndex])
                }
            }
        }
    }

    /**
     * Only a visible-to-invisible change reaches logInvisible.
     */
    fun dispatchInvisible() {
        if (!isVisibleToUser) return
        isVisibleToUser = false
        logInvisible()
    }

    /**
     * Hook for subclasses; the default only logs.
     */
    open fun logInvisible() {
        val message = "onInvisible ${javaClass.name}"
        Log.i("BaseFragmentTag", message)
    }

    fun dispatchVisible() {
        if (isVisibleToUser) return
        isVisibleToUser = true
        logVisible()
    }

    open fun logVisible() {
        val message = "onVisible ${javaClass.name}"
        Log.i("BaseFragmentTag", message)
    }

    /**
     * Removes the first entry in place from the list held in this page's arguments, then hands
     * that same list to the child. For example, ["A","1","B"] becomes ["1","B"], and the child
     * reads "1" as its own level and "B" as the next one. If only one entry remains after removal,
     * nothing is forwarded.
     */
    fun forwardNavigationTo(fragment: TabFragment?) {
        if (null == fragment) return
        var navigateToMainFragments: ArrayList<String>? = null
        if (null != arguments) {
            navigateToMainFragments = arguments?.getStringArrayList("navigate_to_main_fragments")
        }
        if (null == navigateToMainFragments || navigateToMainFragments.isEmpty()) return
        // drop this level before handing the path to the child
        navigateToMainFragments.removeFirst()
        if (null == navigateToMainFragments || navigateToMainFragments.isEmpty()) return
        fragment.navigateByNames(navigateToMainFragments)
    }

    fun setCurrentIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * The first entry must be numeric or equal this class's simple name, otherwise the call does
     * nothing. The path is stored in arguments even before the page is added, so initData can use
     * it later. A numeric next entry only switches tabs and is not forwarded.
     */
    fun navigateByNames(fragments: ArrayList<String>?) {
        if (null == fragments || fragments.size < 2) return
        val first = fragments[0]
        if ((first.isNullOrEmpty() || !Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(first).matches()) && first != javaClass.simpleName) {
            return
        }
        if (null == arguments) {//为空初始化
            arguments = Bundle()
        }
        arguments?.putStringArrayList("navigate_to_main_fragments", fragments)

        if (!isAdded) {
            return
        }
        val next = fragments[1]
        if (next.isNullOrEmpty() || !Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(next).matches()) {
            val childTabs = getChildTabs()
            if (childTabs != null) {
                for (i in childTabs.indices) {
                    if (childTabs[i].javaClass.simpleName == next) {
                        switchToTab(i)
                        forwardNavigationTo(childTabs[i])
                        break
                    }
                }
            }
        } else {
            val nextIndex = next.toInt()
            switchToTab(nextIndex)
        }
    }

    /**
     * An index at or past the end of the child list is ignored. The current child is hidden only
     * if it is added and visible. The target is added on first use and shown after that.
     * currentChildFragment changes right after commit, which runs the transaction asynchronously.
     */
    open fun switchToTab(index: Int) {
        val childTabs = getChildTabs()

        if (null != childTabs && childTabs.size > index) {
            if (null != navigatedIndex && navigatedIndex == index) {
                return
            }
            // Recorded before the identity check, so an index that maps to the already current
            // child is still remembered.
            navigatedIndex = index
            val fragment: TabFragment = childTabs[index]
            val currentFragment = currentChildFragment
            if (currentFragment == fragment) {
                return
            }
            val childFragmentManager = childFragmentManager
            val transaction = childFragmentManager.beginTransaction()

            if (null != currentFragment && currentFragment.isAdded && !currentFragment.isHidden) {
                transaction.hide(currentFragment)
            }

            if (!fragment.isAdded) {
                transaction.add(R.id.content_tab, fragment)
                transaction.commit()
            } else {
                transaction.show(fragment)
                transaction.commit()
            }

            currentChildFragment = fragment
        }
    }

    /**
     * Null means the page has no children. switchToTab compares the returned instances by identity
     * and checks whether they are added, so the list should return the same instances on each
     * call.
     */
    open fun getChildTabs(): List<TabFragment>? {
        return null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Hide or show changes made while paused or on an unselected main tab are handled later by
        // onResume or by the tab event.
        if (!isResumed || !isMainTabSelected) {
            return
        }

        if (hidden) {
            dispatchInvisible()
        } else {
            dispatchVisible()
        }
    }

    /**
     * Example with selectedIndex 2: an event from 0 to 2 selects this page, and one from 2 to 1
     * deselects it. An event from 2 to 2 matches neither branch. The flag changes even when the
     * page is paused or hidden, so onResume can act on it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainTabChangedEvent?) {
        event?.let {
            if (null == context || context !is MainActivity) return

            if (it.fromIndex != selectedIndex && it.toIndex == selectedIndex) {
                isMainTabSelected = true

                if (!isResumed) {
                    return
                }

                if (isHidden) {
                    return
                }

                dispatchVisible()
                return
            }

            if (it.fromIndex == selectedIndex && it.toIndex != selectedIndex) {
                isMainTabSelected = false

                if (!isResumed) {
                    return
                }

                if (isHidden) {
                    return
                }

                dispatchInvisible()
            }
        }
    }


    override fun onPause() {
        super.onPause()

        // A hidden page was already made invisible by onHiddenChanged.
        if (isHidden) {
            return
        }

        if (isMainTabSelected) {
            dispatchInvisible()
        }
    }

    override fun onResume() {
        super.onResume()

        if (isHidden) {
            return
        }

        if (isMainTabSelected) {
            dispatchVisible()
        }
    }

    /**
     * Written only when selectedIndex is known. If these keys were not saved, the Bundle getters
     * below return 0 and false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (null != selectedIndex) {
            outState.putInt("current_index", selectedIndex!!)
            outState.putBoolean("is_main_tab_selected", isMainTabSelected)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onAttach, so restored values replace the index and selection flag set on attach.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (null != savedInstanceState) {
            setCurrentIndex(savedInstanceState.getInt("current_index"))
            isMainTabSelected = savedInstanceState.getBoolean("is_main_tab_selected")
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The cache is cleared after the view is destroyed, so no view outlives it.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }
}
