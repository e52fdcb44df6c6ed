package com.evrobex.mitebex

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Runs the app in its host, as `mvn -Pstart test` (left out of the test command): starts the local
 * API server and points the app at it, launches the manifest's launcher activity, lets the main
 * looper run through the splash into MainActivity, following each activity started, and prints
 * the texts on screen with their view ids. -Dstart.tab=<index> is the navigation extra that
 * MainActivity reads; -Dstart.click=<viewId>[,<viewId>...] taps those views in turn. With
 * robolectric.graphicsMode=NATIVE (x86 only) it also saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    private val tab = System.getProperty("start.tab")?.takeIf { it.isNotBlank() }

    @Test
    fun start() {
        AppServer.start()
        var activity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        for (name in System.getProperty("start.click").orEmpty().split(',').filter { it.isNotBlank() }) {
            val id = app.resources.getIdentifier(name, "id", app.packageName)
            val view = dialog()?.findViewById<View>(id) ?: activity.findViewById<View>(id)
                ?: error("no view $name on ${activity.javaClass.simpleName}")
            println("== tap $name")
            AppServer.tap(view)
            activity = follow(activity)
        }
        println("== ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
        dialog()?.let { println("== dialog"); printTexts(it.window!!.decorView) }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val root = activity.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
            val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screen saved to target/start.png")
        }
    }

    /** Launches the activity of intent (MainActivity with the tab asked for) and follows on. */
    private fun open(intent: Intent): Activity {
        if (tab != null && intent.component?.className?.endsWith(".MainActivity") == true &&
            !intent.hasExtra("navigate_to_main_fragments")) {
            intent.putStringArrayListExtra("navigate_to_main_fragments", arrayListOf(tab))
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return follow(Robolectric.buildActivity(cls, intent).setup().get())
    }

    /** Lets the looper run up to 6 s; an activity started meanwhile is opened in turn. */
    private fun follow(activity: Activity): Activity {
        var next: Intent? = null
        AppServer.runUntil(stepMs = 50, timeoutMs = 6000) {
            next = shadowOf(app).nextStartedActivity?.takeIf { it.component != null }
            next != null
        }
        return next?.let { open(it) } ?: activity
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "-"
            println("$id: ${view.text}" + if (view.isSelected) " (selected)" else "")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
