// Stand-in for EasyFloat 2.x (com.lzf.easyfloat): whether the app may draw over other apps.
package com.lzf.easyfloat.permission

import android.content.Context
import android.provider.Settings

object PermissionUtils {
    @JvmStatic
    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)
}
