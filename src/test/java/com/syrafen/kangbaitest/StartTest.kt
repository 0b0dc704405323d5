/*
 * Checks startup under Robolectric. The Application must be MApp and must have started
 * UploadService, and the launcher intent must open LoginActivity. That activity's login form must
 * come prefilled with an enabled button, and the button must turn disabled once the username is
 * emptied.
 */
package com.syrafen.kangbaitest

import android.widget.EditText
import android.widget.TextView
import com.syrafen.kangbaitest.ksf.LoginActivity
import com.syrafen.kangbaitest.ksf.UploadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsUploadServiceAndLauncherShowsFilledLogin() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MApp)
        assertEquals(UploadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views and any listeners set up in those steps exist before the checks.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        val user = activity.findViewById<EditText>(R.id.et_username_login)
        val button = activity.findViewById<TextView>(R.id.tv_login_login)
        assertEquals("demo_user", user.text.toString())
        assertEquals("YOUR_PASSWORD", activity.findViewById<EditText>(R.id.et_pwd_login).text.toString())
        assertTrue(button.isEnabled)

        user.setText("")
        assertFalse(button.isEnabled)
    }
}
