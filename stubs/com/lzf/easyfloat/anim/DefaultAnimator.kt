// Stand-in for EasyFloat 2.x (com.lzf.easyfloat): the float fades in as it shows.
package com.lzf.easyfloat.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import com.lzf.easyfloat.interfaces.OnFloatAnimator

open class DefaultAnimator : OnFloatAnimator {
    override fun enterAnim(view: View): Animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(300)
}
