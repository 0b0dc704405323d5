/*
 * Drives LoginActivity against a local mock server. A reply with code 101 must re-enable the
 * button, show a toast and open nothing. Code 100 with a token must open KsfMainActivity, finish
 * the login screen and store the token, account and password in MMKV. The stored token is the one
 * UploadService waits for before it uploads.
 */
package com.syrafen.kangbaitest

import android.widget.EditText
import android.widget.TextView
import com.syrafen.kangbaitest.ksf.KsfMainActivity
import com.syrafen.kangbaitest.ksf.LOGIN_PWD
import com.syrafen.kangbaitest.ksf.LOGIN_USERNAME
import com.syrafen.kangbaitest.ksf.LoginActivity
import com.syrafen.kangbaitest.ksf.TOKEN_KEY
import com.tencent.mmkv.MMKV
import mockwebserver3.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val local = LocalServer()
    private val server = local.server

    @Test
    fun refusedAccountShowsToastAndGoodOneOpensMainScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = activity.findViewById<TextView>(R.id.tv_login_login)
        // Only the password is typed, yet the request body also carries an account value.
        activity.findViewById<EditText>(R.id.et_pwd_login).setText("secret")

        server.enqueue(MockResponse(body = """{"code":101}"""))
        button.performClick()
        // The button stays disabled while the request is in flight.
        assertFalse(button.isEnabled)
        waitUntil { button.isEnabled }
        assertEquals("login failed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // Requests are taken in order, so this is the first, form-encoded login.
        assertEquals("account=demo_user&password=secret", server.takeRequest().body!!.utf8())

        server.enqueue(MockResponse(body = """{"code":100,"data":{"token":"t1"}}"""))
        button.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(KsfMainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("/api/app/login", server.takeRequest().url.encodedPath)
        val mmkv = MMKV.defaultMMKV()
        assertEquals("t1", mmkv.decodeString(TOKEN_KEY))
        assertEquals("demo_user", mmkv.decodeString(LOGIN_USERNAME))
        assertEquals("secret", mmkv.decodeString(LOGIN_PWD))
    }
}
