/*
 * Starts the process-wide libraries once and keeps the Application for static lookup.
 */
package com.evrobex.mitebex.app

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.tencent.android.tpush.XGPushManager
import com.tencent.mmkv.MMKV
import push.PushRegisterCallback

/**
 * The app: starts the settings store, the image pipeline and push registration.
 */
class MiteBexApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so getInstance works during the calls below; before onCreate, getInstance
        // throws because the lateinit is unset.
        app = this
        MMKV.initialize(this)
        Fresco.initialize(this, null, null, false)
        XGPushManager.registerPush(this, PushRegisterCallback(this))
    }

    companion object {
        private lateinit var app: MiteBexApplication

        @JvmStatic
        fun getInstance() = app
    }
}
