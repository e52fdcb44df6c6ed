/*
 * Stores its argument as host.player; a value that is not an APNGDrawable throws
 * ClassCastException.
 */
package app.home.fragment

import com.github.penfeizhou.animation.apng.APNGDrawable

class PlayerBindingLambda(
    private val host: FirstHomePagerFragment
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        host.player = p1 as APNGDrawable?
    }
}
