/*
 * A home tab view that inflates its own layout, shows a label, an icon and a Lottie animation, and
 * holds the TabFragment it stands for. Child views are looked up once through findCachedView.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.home.fragment.TabFragment
import com.airbnb.lottie.LottieAnimationView
import com.evrobex.mitebex.R

class HomeTabItem : RelativeLayout {
    private val viewCache = LinkedHashMap<Int, View>()
    var fragment: TabFragment? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        View.inflate(context, 2131493239, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, 2131493239, this)
    }

    constructor(context: Context) : super(context) {
        View.inflate(context, 2131493239, this)
    }

    /**
     * All three child lookups use findCachedView, so later calls for these ids skip findViewById.
     */
    constructor(
        context: Context,
        stringResId: Int,
        imageResId: Int,
        animation: String,
        fragment: TabFragment
    ) : super(context) {
        View.inflate(context, 2131493239, this)
        findCachedView<TextView>(R.id.tvHome)?.setText(stringResId)
        findCachedView<ImageView>(R.id.ivHome)?.setImageResource(imageResId)
        findCachedView<LottieAnimationView>(R.id.lavHome)?.setAnimation(animation)
        this.fragment = fragment
    }

    /**
     * The first lookup for an id stores the result. An id not found throws NullPointerException
     * from the !! instead of returning null, and the cast to T is unchecked.
     */
    fun <T : View?> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            @Suppress("UNCHECKED_CAST")
            findViewById(id)!!
        } as T
    }
}
