/*
 * Gives subclass activities shared lifecycle handling: onCreate sets window flags and may register
 * with EventBus, and onDestroy reverses that, cancels OkGo requests tagged with the activity and
 * closes the loading dialog. The first setContentView runs initView, then loadData2. Both launch
 * methods drop repeated launches using state shared in ActivityJumpGuard.
 */
package app.anchor.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.baidu.mobstat.StatService
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.LoadingDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import app.live.util.ActivityJumpGuard
import base.BaseFragment
import org.greenrobot.eventbus.EventBus
import com.lzy.okgo.OkGo

open class BaseActivity : AppCompatActivity() {

    /**
     * Set to this in onCreate; reading it before then throws, so showLoading must be called after
     * onCreate.
     */
    lateinit var mCxt: Context

    lateinit var loadingDialog: LoadingDialog
    var viewInitialized = false

    open var currentPage: Int = 1
    open val pageSize: Int = 20

    open fun useEventBus(): Boolean = false

    open fun isStatusBarTransparent(): Boolean = false

    /**
     * When true, setContentView calls loadData2 directly; when false, it posts loadData2 to run
     * after the current main-thread message finishes.
     */
    open fun shouldDelayLoad(): Boolean = false

    open fun initView() {
    }

    open fun loadData2() {
    }

    /** This activity as a Context, for code that runs inside listeners and callbacks. */
    fun getContext(): Context = this

    private val cachedViews = mutableMapOf<Int, View?>()

    /** findViewById with a per-activity cache; subclasses may keep their own cache instead. */
    open fun <T : View?> findCachedView(id: Int): T? {
        // getOrPut treats a stored null as missing, so an id with no view is looked up again on
        // every call rather than cached as absent.
        @Suppress("UNCHECKED_CAST")
        return cachedViews.getOrPut(id) { findViewById(id) } as T?
    }

    fun hideLoading() {
        if (this::loadingDialog.isInitialized) {
            loadingDialog.dismiss()
        }
    }

    fun showLoading() {
        if (!this::loadingDialog.isInitialized) {
            loadingDialog = LoadingDialog(mCxt)
        }
        loadingDialog.showDelayed()
    }

    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        // Always passes true, so the task moves back even when this activity is not the task root.
        return super.moveTaskToBack(true)
    }

    fun switchFragment(from: BaseFragment?, to: BaseFragment?, containerId: Int? = null) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (from != null && from.isAdded && !from.isHidden) {
            transaction.hide(from)
        }
        if (to != null) {
            if (!to.isAdded) {
                // The first display adds to into containerId, or R.id.container when none is
                // given; later calls only show it.
                transaction.add(containerId ?: R.id.container, to)
            } else {
                transaction.show(to)
            }
            transaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // When isStatusBarTransparent returns false, these flags and the transparent status bar
        // are applied before super.onCreate runs.
        if (!isStatusBarTransparent()) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        super.onCreate(savedInstanceState)
        mCxt = this
        // Each registration here is paired with unregister in onDestroy; both read useEventBus, so
        // it must return the same value for the activity's whole lifetime.
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel the pending and running requests tagged with this activity
        val client = OkGo.getInstance()
        // Matching uses equals on the tag, so a request is cancelled only if it was tagged with
        // this exact activity object.
        client.okHttpClient.dispatcher().queuedCalls()
            .forEach { if (equals(it.request().tag())) it.cancel() }
        client.okHttpClient.dispatcher().runningCalls()
            .forEach { if (equals(it.request().tag())) it.cancel() }
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        if (this::loadingDialog.isInitialized && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)
    }

    /**
     * Activity.onTouchEvent only sees touches that no view consumed, so tapping empty space hides
     * the soft keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            currentFocus?.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS
        )
        return super.onTouchEvent(event)
    }

    override fun setContentView(i: Int) {
        super.setContentView(i)
        if (!viewInitialized) {
            viewInitialized = true

            initView()
            if (shouldDelayLoad()) {
                loadData2()
            } else {
                Handler(Looper.getMainLooper()).post { loadData2() }
            }
        }
    }

    // Ignores a repeated start of the same target within two seconds
    override fun startActivity(intent: Intent?) {
        val className = intent?.component?.className
        val simpleName = this::class.java.simpleName
        val now = System.currentTimeMillis()
        // Example: starting the same target at 1000 ms and again at 2500 ms drops the second call,
        // since 1500 < 2000; a dropped call leaves the guard fields unchanged.
        if (now - ActivityJumpGuard.lastStartTime < 2000 &&
            simpleName == ActivityJumpGuard.lastSimpleName &&
            (className == null || className == ActivityJumpGuard.lastClassName)
        ) return
        ActivityJumpGuard.lastSimpleName = simpleName
        ActivityJumpGuard.lastClassName = className
        ActivityJumpGuard.lastStartTime = now
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        val className = intent?.component?.className
        // The repeat check is skipped when the target equals the last target of plain
        // startActivity; such calls go straight through without updating the result-launch fields.
        if (className == null || className != ActivityJumpGuard.lastClassName) {
            val simpleName = this::class.java.simpleName
            val now = System.currentTimeMillis()
            if (now - ActivityJumpGuard.lastResultTime < 2000 &&
                simpleName == ActivityJumpGuard.lastResultSimpleName &&
                (className == null || className == ActivityJumpGuard.lastResultClassName)
            ) return
            ActivityJumpGuard.lastResultSimpleName = simpleName
            ActivityJumpGuard.lastResultClassName = className
            ActivityJumpGuard.lastResultTime = now
        }
        super.startActivityForResult(intent, requestCode)
    }
}
