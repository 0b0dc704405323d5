package com.syrafen.kangbaitest.ksf

import com.syrafen.kangbaitest.MApp
import com.syrafen.kangbaitest.http.base.createOkHttpClient

/**
 * MMKV key for the login token. It is cleared on every app start.
 */
const val TOKEN_KEY = "token_key"
const val LOGIN_USERNAME = "login_username"
const val LOGIN_PWD = "login_pwd"
const val LOGIN_INFO = "login_info"

private const val HD_BASE_URL = "https://api-test.example/"
const val HD_LOGIN_URL = HD_BASE_URL + "api/app/login"
const val HD_URL = HD_BASE_URL + "api/app/pad/camera/detect"

/**
 * Lazy, so it is built on first use, which must come after MApp.onCreate sets app.
 */
val httpClient by lazy {
    createOkHttpClient(MApp.app)
}
