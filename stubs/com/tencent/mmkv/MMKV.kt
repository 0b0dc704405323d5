// Stand-in for com.tencent.mmkv.MMKV, whose native library loads only on Android: the members
// the app calls, storing the values in SharedPreferences so that they survive a restart.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun contains(key: String): Boolean = prefs.contains(key)

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun remove(key: String) {
        prefs.edit().remove(key).commit()
    }

    companion object {
        private var default: MMKV? = null

        fun initialize(context: Context): String {
            default = MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
            return context.filesDir.absolutePath + "/mmkv"
        }

        fun defaultMMKV(): MMKV = default ?: throw IllegalStateException("MMKV.initialize() was not called")
    }
}
