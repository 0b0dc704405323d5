package com.syrafen.kangbaitest

import android.os.Looper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until condition holds, failing after seconds. */
fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50)
    }
}

/** Room refuses the main thread, which is the test's. */
fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

/** Starts the camera stand-in, linked as dir/ttyUSB0. */
fun startCamera(dir: File, silent156: Boolean = false): Process {
    val builder = ProcessBuilder("python3", "stubs/camera.py", dir.path).redirectErrorStream(true)
        .redirectOutput(File(dir, "camera.log"))
    if (silent156) builder.environment()["CAMERA_SILENT_156"] = "1"
    val process = builder.start()
    waitUntil { File(dir, "ttyUSB0").exists() }
    return process
}

/** A local HTTP server that the app's base URL (hd.base.url) points at. */
class LocalServer : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        server.start()
        System.setProperty("hd.base.url", server.url("/").toString())
    }

    override fun after() {
        System.clearProperty("hd.base.url")
        server.close()
    }
}
