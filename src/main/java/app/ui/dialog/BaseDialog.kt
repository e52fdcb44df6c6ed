package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

/**
 * Plain dialog with the app's layout: getLayoutId gives the content, then initView, initData and
 * bindListeners run once in onCreate.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    open fun bindListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        initView()
        initData()
        bindListeners()
    }
}
