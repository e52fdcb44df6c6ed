package app.live.util

import android.util.Log

/** Runs once an IM relogin after a logout has gone through. */
object ImLoginCallback : () -> Unit {
    override fun invoke() {
        Log.i(ChatImManager.getLogTag(), "relogin success")
    }
}
