package app.live.util

/**
 * Shared state of the repeat guards: the last started activity (BaseActivity.startActivity and
 * startActivityForResult) and the last clicked view, with their times.
 */
object ActivityJumpGuard {
    var lastStartTime: Long = 0
    var lastSimpleName: String? = null
    var lastClassName: String? = null

    var lastResultTime: Long = 0
    var lastResultSimpleName: String? = null
    var lastResultClassName: String? = null

    var lastViewId: Int = 0
    var lastClickTime: Long = 0
}
