/*
 * Sets up process-wide services at app start: logging, MMKV storage and the database, then stores
 * the application instance and starts UploadService.
 */
package com.syrafen.kangbaitest

import android.app.Application
import android.content.Intent
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV
import com.syrafen.kangbaitest.ksf.TOKEN_KEY
import com.syrafen.kangbaitest.ksf.UploadService
import com.syrafen.kangbaitest.ksf.db.AppDatabase

class MApp : Application() {

    companion object {
        lateinit var app: Application
    }

    override fun onCreate() {
        super.onCreate()
        Logger.addLogAdapter(AndroidLogAdapter())
        MMKV.initialize(this)

        //启动时清理一次登录token
        MMKV.defaultMMKV().remove(TOKEN_KEY)

        AppDatabase.getDatabase(this)

        // This must run before anything reads MApp.app; the lazy httpClient in Const.kt builds
        // from it and would throw if read first.
        app = this


        val intent = Intent(this, UploadService::class.java)
        startService(intent)

    }
}
