package app.home.fragment

import android.view.View
import base.BaseFragment
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.view.MultipleStatusView

/**
 * A null layoutId falls back to the default status layout resource.
 */
abstract class BaseStatusFragment @JvmOverloads constructor(layoutId: Int? = null) :
    BaseFragment(layoutId ?: 2131493065) {
    var pageNumber: Int = 1
    var teamBean: HomeDataBeanItem? = null
    var fragmentFormat: Boolean = false
    /** Sort key of this page among the data tab's pages (HomeDataFragment orders them by it). */
    var tabSort = 0

    /**
     * Retry on the status view calls loadData again. Subclasses must call super.initView for retry
     * to be wired.
     */
    override fun initView() {
        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
            ?.setOnRetryClickListener(View.OnClickListener { loadData() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
