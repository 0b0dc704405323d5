/*
 * Exercises KsfMainActivity end to end. Most tests start a separate device process with
 * startCamera in a temporary folder passed through the serial.dir property, then watch the state
 * text, buttons, picture and record list react. The auto test instead feeds heartbeat events
 * straight through EventBus. Each test clears the table first, and tearDown closes the activity
 * and the process.
 */
package com.syrafen.kangbaitest

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syrafen.kangbaitest.ksf.HeartBeatEvent
import com.syrafen.kangbaitest.ksf.KsfMainActivity
import com.syrafen.kangbaitest.ksf.KsfMainVM
import com.syrafen.kangbaitest.ksf.db.AppDatabase
import com.syrafen.kangbaitest.util.EventBus
import com.syrafen.kangbaitest.widget.SwitchButton
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val devices = TemporaryFolder()

    private var camera: Process? = null
    private lateinit var controller: ActivityController<KsfMainActivity>
    private val dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).recordDao()

    @Before
    fun setUp() {
        System.setProperty("serial.dir", devices.root.path)
        io { dao.clearItems() }
    }

    @After
    fun tearDown() {
        // Every test calls open, so the lateinit controller is always set by now.
        controller.pause().stop().destroy()
        camera?.destroy()
        System.clearProperty("serial.dir")
    }

    private fun open(): KsfMainActivity {
        controller = Robolectric.buildActivity(KsfMainActivity::class.java).setup()
        return controller.get()
    }

    /**
     * Online is judged by the state text, which the heartbeat observer sets.
     */
    private fun KsfMainActivity.online() = findViewById<TextView>(R.id.tv_state).text == getString(R.string.online)

    @Test
    fun heartbeatShowsOnlineThenOfflineWhenDeviceStops() {
        camera = startCamera(devices.root)
        val activity = open()
        waitUntil { activity.online() }
        // Turning on a running heartbeat keeps it running.
        ViewModelProvider(activity)[KsfMainVM::class.java].hb(true)
        camera!!.destroy()
        waitUntil { !activity.online() }
        assertEquals(activity.getString(R.string.offline), activity.findViewById<TextView>(R.id.tv_state).text)
    }

    @Test
    fun captureShowsPictureAndSaveAddsRecord() {
        camera = startCamera(devices.root)
        val activity = open()
        val start = activity.findViewById<View>(R.id.tv_start)
        val save = activity.findViewById<View>(R.id.tv_save)
        activity.findViewById<EditText>(R.id.et_freeze_type).setText("F-2")
        waitUntil { activity.online() }
        assertFalse(save.isEnabled)

        start.performClick()
        assertFalse(start.isEnabled)
        // The capture takes longer than the other waits allow, hence the larger limit.
        waitUntil(40) { save.isEnabled }
        assertNotNull(activity.findViewById<ImageView>(R.id.iv_img).drawable)
        // Exactly one file must exist; its name is then expected as the record's imgName.
        val picture = File(activity.filesDir, "33images").listFiles()!!.single()
        assertEquals(160, BitmapFactory.decodeFile(picture.path).width)

        save.performClick()
        // total_count is formatted with a Long, so the expected text uses 1L to match.
        waitUntil { activity.findViewById<TextView>(R.id.tv_count).text == activity.getString(R.string.total_count, 1L) }
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rv_items).adapter!!.itemCount)
        val record = io { dao.getAllItems() }.single()
        assertEquals("F-2", record.freezerModel)
        assertEquals(picture.name, record.imgName)
        // After a save, start comes back and save goes off until the next capture.
        assertTrue(start.isEnabled)
        assertFalse(save.isEnabled)
    }

    @Test
    fun silentDeviceGivesErrorToastAndStartIsUsableAgain() {
        camera = startCamera(devices.root, silent156 = true)
        val activity = open()
        val start = activity.findViewById<View>(R.id.tv_start)
        waitUntil { activity.online() }
        start.performClick()
        assertFalse(start.isEnabled)
        waitUntil(40) { start.isEnabled }
        assertEquals("info error", ShadowToast.getTextOfLatestToast())

        // The heartbeat runs again, so a device that pauses and comes back starts an auto test.
        activity.findViewById<SwitchButton>(R.id.sb_auto).isChecked = true
        // STOP freezes the device process without ending it and CONT resumes it, so the 4.5 second
        // pause looks like a device that went quiet and returned.
        fun signal(name: String) = ProcessBuilder("kill", "-$name", "${camera!!.pid()}").start().waitFor()
        signal("STOP")
        Thread.sleep(4500)
        signal("CONT")
        // Start turning disabled shows that an automatic test began without a click.
        waitUntil { !start.isEnabled }
    }

    @Test
    fun autoModeTestsOnFirstOnlineBeatAfterSixMissed() {
        val activity = open()
        val start = activity.findViewById<View>(R.id.tv_start)
        // Posts the missed beats and then one online beat straight to EventBus, with no device,
        // and waits until the screen shows online.
        fun beats(missed: Int) {
            repeat(missed) { EventBus.post(HeartBeatEvent(false)) }
            EventBus.post(HeartBeatEvent(true))
            waitUntil { activity.online() }
        }
        // Auto is off, so even six missed beats start nothing.
        beats(6)
        assertTrue(start.isEnabled)

        activity.findViewById<SwitchButton>(R.id.sb_auto).isChecked = true
        // With auto on, five missed beats are not enough, while six make the next online beat
        // start a test.
        beats(5)
        assertTrue(start.isEnabled)
        beats(6)
        assertFalse(start.isEnabled)
    }
}
