package com.evrobex.mitebex.utils

import android.content.pm.PackageManager

/** Keeps the answers to the permission requests of a screen that hands them on. */
class PermissionHelper {

    /** The last answer for each permission asked for: true when granted. */
    val results = mutableMapOf<String, Boolean>()

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissions.forEachIndexed { i, permission ->
            results[permission] = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
        }
    }
}
