/*
 * Sends the account and password as a form POST to the login endpoint and reports the outcome
 * through two LiveData event streams. The network call and body read run on the IO dispatcher.
 * Parsing and the LiveData writes stay on viewModelScope's main dispatcher. Any thrown exception,
 * from an HTTP failure to a reply without code 100, becomes an error event.
 */
package com.syrafen.kangbaitest.ksf

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.syrafen.kangbaitest.util.LDEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request

class LoginVM : ViewModel() {

    val loginActionLiveData = MutableLiveData<LDEvent<Boolean>>()
    val errorEventLiveData = MutableLiveData<LDEvent<Throwable>>()

    private val gson: Gson by lazy {
        Gson()
    }

    var name: String? = null
    var pwd: String? = null

    fun login() {
        // The handler catches everything thrown in the block, so every failure path ends as an
        // error event rather than a crash.
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            errorEventLiveData.value = LDEvent(throwable)
        }) {
            // A null field is sent as an empty string.
            val body = FormBody.Builder()
                .add("account", name ?: "")
                .add("password", pwd ?: "")
                .build()
            val request: Request = Request.Builder()
                .url(HD_LOGIN_URL)
                .post(body)
                .build()
            val response = withContext(Dispatchers.IO) {
                httpClient.newCall(request).execute()
            }
            if (response.isSuccessful) {
                // Reading the body touches the socket too, so it also runs on the IO dispatcher.
                val s = withContext(Dispatchers.IO) { response.body.string() }
                val po: HDLoginPo = gson.fromJson(s, object : TypeToken<HDLoginPo>() {})
                // Only code 100 counts as success; the token and the account are stored
                // before success is signalled.
                if (po.code == 100) {
                    MMKV.defaultMMKV().encode(TOKEN_KEY, po.data.token)
                    MMKV.defaultMMKV().encode(LOGIN_USERNAME, name)
                    MMKV.defaultMMKV().encode(LOGIN_PWD, pwd)
                    loginActionLiveData.value = LDEvent(true)
                } else {
                    throw Exception("login failed")
                }
            } else {
                // The unsuccessful response is closed before throwing because its body is never
                // read.
                response.close()
                throw Exception(response.message)
            }
        }
    }

}
