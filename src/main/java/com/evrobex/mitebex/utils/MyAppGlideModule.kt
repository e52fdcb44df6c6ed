/*
 * Empty AppGlideModule subclass whose annotation lets Glide's processor find it.
 */
package com.evrobex.mitebex.utils

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class MyAppGlideModule : AppGlideModule() {
}
