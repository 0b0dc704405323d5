/*
 * Steps through the app as a user would, waiting a fixed time after each action so background work
 * can land before the next tap or the final snapshot.
 */
package com.syrafen.kangbaitest

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * README's start (not part of the tests): Robolectric has created MApp; this starts what Android
 * would: the manifest's launcher activity and the service that MApp started. -Dclicks=id,id,...
 * taps those views in turn, following each activity that the app starts. It prints the view tree
 * of the screen it reaches and draws it to target/screen.png.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * The activity class is loaded by name from the intent's component. The intent itself is
     * passed on so its extras reach the activity, and setup runs it to the resumed state.
     */
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    private fun settle() {
        // step.ms sets the wait in milliseconds, 4000 when unset; -Dstep.ms=1000 makes every pause
        // one second.
        val end = System.currentTimeMillis() + (System.getProperty("step.ms") ?: "4000").toLong()
        waitUntil { System.currentTimeMillis() > end }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric records a service start without running it, so the service is built and
        // given a start command here.
        shadowOf(app).nextStartedService?.let { Robolectric.buildService(Class.forName(it.component!!.className)
            .asSubclass(android.app.Service::class.java), it).create().startCommand(0, 1) }
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        settle()
        // Blank names are dropped, so an unset property taps nothing and
        // -Dclicks=tv_start,,tv_save taps two views.
        for (name in (System.getProperty("clicks") ?: "").split(',').filter { it.isNotBlank() }) {
            // An unknown name gives id 0 and no view, which ends the run with an exception on the
            // next line.
            val view = activity.findViewById<View>(activity.resources.getIdentifier(name, "id", app.packageName))
            println(if (view.isEnabled) "tap $name" else "$name is disabled: not tapped")
            if (view.isEnabled) view.performClick()
            settle()
            // Only a started activity is followed; the earlier one stays open behind it.
            shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
            settle()
        }
        println("screen: ${activity.javaClass.name}, last toast: ${ShadowToast.getTextOfLatestToast()}")
        print(activity.window.decorView.findViewById(android.R.id.content), "")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun print(view: View, indent: String) {
        // Ids with no entry name print without one; a line looks like TextView #tv_count "text"
        // (hidden), indented two spaces per level.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val state = if (view.isShown) "" else " (hidden)"
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text${if (view.isEnabled) "" else " (disabled)"}$state")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
