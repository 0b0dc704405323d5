/*
 * Holds MMKV key names, the server URLs and one lazily built HTTP client.
 */
package com.syrafen.kangbaitest.ksf

import com.syrafen.kangbaitest.MApp
import com.syrafen.kangbaitest.http.base.createOkHttpClient

const val TOKEN_KEY = "token_key"
const val LOGIN_USERNAME = "login_username"
const val LOGIN_PWD = "login_pwd"
const val LOGIN_INFO = "login_info"

/**
 * The system property hd.base.url points the app at another server.
 */
val HD_BASE_URL: String get() = System.getProperty("hd.base.url") ?: "https://api-test.example/"
/**
 * The getter runs on each read, so a changed base URL applies to URLs read afterward.
 */
val HD_LOGIN_URL get() = HD_BASE_URL + "api/app/login"
val HD_URL get() = HD_BASE_URL + "api/app/pad/camera/detect"

/**
 * Built on first access from MApp.app and kept for the life of the process.
 */
val httpClient by lazy {
    createOkHttpClient(MApp.app)
}
