/*
 * Uploads saved test records in the background. onCreate starts a loop on the IO dispatcher that,
 * every 3 seconds, asks the database for an un-uploaded record and, once a token is stored, posts
 * it with its picture through UploadApi. The outcome is written back to the record, and a
 * RefreshTopDataEvent tells the main screen to reload. onDestroy cancels the scope, which ends the
 * loop at its next check or delay.
 */
package com.syrafen.kangbaitest.ksf

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import com.syrafen.kangbaitest.http.base.createGsonRetrofit
import com.syrafen.kangbaitest.http.base.createService
import com.syrafen.kangbaitest.ksf.db.AppDatabase
import com.syrafen.kangbaitest.ksf.db.RecordItem
import com.syrafen.kangbaitest.util.EventBus
import com.syrafen.kangbaitest.util.getImgPath
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url

/**
 * Multipart POST to the full address passed as url; each field becomes its own text part beside
 * the picture part.
 */
interface UploadApi {
    @Multipart
    @POST
    suspend fun upload(
        @Url url: String,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part
    ): JsonObject
}

/**
 * While the app runs, uploads the un-uploaded records one at a time once a token is stored:
 * code 100 sets status 1, anything else or a failure status 2.
 */
class UploadService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val api by lazy { createService(UploadApi::class.java, createGsonRetrofit(httpClient, HD_BASE_URL)) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        scope.launch {
            val dao = AppDatabase.getDatabase(this@UploadService).recordDao()
            while (isActive) {
                val item: RecordItem? = dao.getUnuploadedItem()
                // Without a token the record is left as it is and read again on the next pass, so
                // nothing is marked failed before login.
                if (item != null && MMKV.defaultMMKV().contains(TOKEN_KEY)) {
                    item.status = if (upload(item)) 1 else 2
                    dao.updateItem(item)
                    EventBus.post(RefreshTopDataEvent())
                }
                // The pause follows every pass, so at most one record goes out per pass.
                delay(3000)
            }
        }
    }

    /**
     * Any exception, from an absent picture file to a network error, is logged and counts as a
     * failed upload.
     */
    private suspend fun upload(item: RecordItem): Boolean = try {
        val text = "text/plain".toMediaType()
        val fields = mapOf(
            "customerCompany" to (item.customerCompany ?: ""),
            "cameraModel" to (item.cameraModel ?: ""),
            "freezerModel" to (item.freezerModel ?: ""),
            "sn" to (item.sn ?: ""),
        ).mapValues { it.value.toRequestBody(text) }
        val file = File(getImgPath(this, item.imgName ?: ""))
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        // A reply without code gives null and so false; for example {"code":100} gives true and
        // {"code":101} gives false.
        api.upload(HD_URL, fields, part).get("code")?.asInt == 100
    } catch (e: Exception) {
        Logger.e(e, "upload ${item.number} failed")
        false
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
