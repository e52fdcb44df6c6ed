/*
 * Shows or hides tvOkami and clPopularityAnchor together in the home fragment's view. Nothing
 * changes when the view does not exist yet.
 */
package app.home.fragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrobex.mitebex.R
import kotlin.jvm.functions.Function1

class PopularityVisibilityLambda(
	private val homeFragment: FirstHomePagerFragment
) : Function1<Boolean, Unit> {
	override fun invoke(visible: Boolean) {
		// Both views are looked up on each call rather than cached.
		val tvOkami = homeFragment.view?.findViewById<TextView>(R.id.tvOkami)
		val clPopularityAnchor =
			homeFragment.view?.findViewById<ConstraintLayout>(R.id.clPopularityAnchor)
		if (visible) {
			tvOkami?.visibility = View.VISIBLE
			clPopularityAnchor?.visibility = View.VISIBLE
		} else {
			tvOkami?.visibility = View.GONE
			clPopularityAnchor?.visibility = View.GONE
		}
	}
}
