/*
 * Tests the HTTP client and UploadService against the local MockWebServer, whose rule points
 * hd.base.url at it before each test. The first test shows that the token header is read from MMKV
 * on each request, not fixed when the client is built. The second stores an image and a record,
 * then starts the service. It then polls the database until the server's code 100 reply marks the
 * record 1 and a later code 500 reply marks a second record 2.
 */
package com.syrafen.kangbaitest

import android.graphics.Bitmap
import com.syrafen.kangbaitest.http.base.createOkHttpClient
import com.syrafen.kangbaitest.ksf.TOKEN_KEY
import com.syrafen.kangbaitest.ksf.UploadService
import com.syrafen.kangbaitest.ksf.db.AppDatabase
import com.syrafen.kangbaitest.ksf.db.RecordItem
import com.syrafen.kangbaitest.util.saveBitmapToInternal
import com.tencent.mmkv.MMKV
import mockwebserver3.MockResponse
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    @get:Rule
    val local = LocalServer()
    private val server = local.server
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun httpClientSendsTokenOnlyWhileOneIsStored() {
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        val client = createOkHttpClient(app)
        client.newCall(Request(server.url("/a"))).execute().close()
        MMKV.defaultMMKV().encode(TOKEN_KEY, "t2")
        client.newCall(Request(server.url("/b"))).execute().close()
        // takeRequest gives requests in the order they arrived, so this is /a, which was sent
        // before any token was stored.
        assertNull(server.takeRequest().headers["token"])
        assertEquals("t2", server.takeRequest().headers["token"])
    }

    @Test
    fun serviceUploadsRecordsAndMarksSuccessAndFailure() {
        val dao = AppDatabase.getDatabase(app).recordDao()
        saveBitmapToInternal(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "u.jpg")
        // Clearing first makes the single() in the wait below fail if any other record is left
        // over.
        io { dao.clearItems(); dao.insert(RecordItem(freezerModel = "F-1", imgName = "u.jpg", sn = "42")) }
        MMKV.defaultMMKV().encode(TOKEN_KEY, "t3")
        // Replies are served in queue order: code 100 to the first upload and 500 to the second.
        server.enqueue(MockResponse(body = """{"code":100}"""))
        server.enqueue(MockResponse(body = """{"code":500}"""))

        val service = Robolectric.buildService(UploadService::class.java).create()
        waitUntil { io { dao.getAllItems() }.single().status == 1 }
        val request = server.takeRequest()
        assertEquals("/api/app/pad/camera/detect", request.url.encodedPath)
        assertEquals("t3", request.headers["token"])
        val body = request.body!!.utf8()
        // The upload is multipart, carrying the record's model field and the stored image under
        // its file name.
        assertTrue(body.contains("F-1") && body.contains("filename=\"u.jpg\""))

        io { dao.insert(RecordItem(imgName = "u.jpg")) }
        // Passes only once the record that getAllItems lists first has status 2, after the 500
        // reply.
        waitUntil { io { dao.getAllItems() }.first().status == 2 }
        service.destroy()
    }
}
