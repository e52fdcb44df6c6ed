// Stand-in for EasyFloat 2.x (com.lzf.easyfloat): a float's settings and its view; see EasyFloat.
package com.lzf.easyfloat.data

import android.view.View
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnFloatAnimator
import com.lzf.easyfloat.interfaces.OnInvokeView

class FloatConfig(
    var layoutId: Int = 0,
    var invokeView: OnInvokeView? = null,
    var floatTag: String? = null,
    var dragEnable: Boolean = true,
    var hasEditText: Boolean = false,
    var showPattern: ShowPattern = ShowPattern.CURRENT_ACTIVITY,
    var locationX: Int = 0,
    var locationY: Int = 0,
    var layoutChangedGravity: Int = 0,
    var widthMatch: Boolean = false,
    var heightMatch: Boolean = false,
    var floatAnimator: OnFloatAnimator? = null,
    var callbacks: FloatCallbacks = FloatCallbacks(),
    var layoutView: View? = null
)
