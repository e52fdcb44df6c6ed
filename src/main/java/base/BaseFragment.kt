/*
 * Base fragment that runs a fixed setup sequence once its view exists. onViewCreated registers
 * with EventBus when needEventBus says so, then calls initView, initData and initListeners in that
 * order. onResume calls loadData at most once, after the view is created and while the fragment is
 * not hidden. Pause and resume report page end and start to the Baidu and Umeng analytics services
 * under the class name.
 */
package base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.baidu.mobstat.StatService
import com.umeng.analytics.MobclickAgent
import com.evrobex.mitebex.dialog.LoadingDialog
import com.evrobex.mitebex.view.MultipleStatusView
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment(layoutId: Int) : Fragment(layoutId) {

    //加载对话框
    private var loadingDialog: LoadingDialog? = null

    var parentBaseFragment: BaseFragment? = null

    @JvmField
    protected var multipleStatusView: MultipleStatusView? = null
    var pageNum = 1
    open val pageSize = 20 //分页大小

    //是否已初始化view
    protected var viewCreated = false

    //是否已加载过数据
    private var dataLoaded = false

    // 保存 onHiddenChanged 传入的值，onResume 时用于决定是否加载数据
    var visible = true
        protected set

    /**
     * Set in onAttach; calling showLoading before attach would throw because the lateinit is still
     * unset.
     */
    lateinit var attachedContext: Context

    protected open fun needEventBus(): Boolean {
        return false
    }

    abstract fun initView()
    fun showLoading() {
        // The dialog is created once and reused for later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(attachedContext)
        }
        loadingDialog?.showDelayed()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    open fun loadData() {}

    open fun initData() {}

    open fun initListeners() {}

    /** Drops the views a subclass keeps in its own lookup cache. */
    open fun clearViewCache() {}

    open fun onStatusBarTransparent() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onDestroy() {
        super.onDestroy()
        if (needEventBus()) EventBus.getDefault().unregister(this)
        if (loadingDialog != null && loadingDialog?.isShowing == true) loadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment does not load data here; the stored flag is only checked at
        // the next onResume.
        visible = !hidden
    }

    override fun onPause() {
        super.onPause()
        StatService.onPageEnd(attachedContext, javaClass.name)
        MobclickAgent.onPageEnd(javaClass.name)
    }

    override fun onResume() {
        super.onResume()
        StatService.onPageStart(attachedContext, javaClass.name)
        // dataLoaded is never reset, so this path loads once per instance; the retry listener can
        // still call loadData again.
        if (visible && viewCreated && !dataLoaded) {
            loadData()
            dataLoaded = true
        }
        MobclickAgent.onPageStart(javaClass.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isRegistered check avoids a second registration when the view is recreated, since
        // unregistering happens only in onDestroy.
        if (needEventBus() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewCreated = true
        initView()
        initData()
        initListeners()
        multipleStatusView?.setOnRetryClickListener { loadData() }
    }

}
