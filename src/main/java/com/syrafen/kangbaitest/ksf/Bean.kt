/*
 * Builds JSON command payloads as byte arrays. Each call first raises the shared file-level
 * counter, and the new value is passed twice into the bean.
 */
package com.syrafen.kangbaitest.ksf

import com.google.gson.Gson
import com.orhanobut.logger.Logger

private val gson = Gson()
/**
 * Each generator raises this before using it, so the first payload carries 2 and the next carries
 * 3.
 */
private var seqNum = 1

fun genVersionData(): ByteArray {
    seqNum++
    return gson.toJson(
        InfoCommonBean(
            "",
            seqNum,
            seqNum,
            145
        )
    )
        .toByteArray()
}

fun genSelfCheckData(): ByteArray {
    seqNum++
    val bean = InfoCommonBean(
        "",
        seqNum,
        seqNum,
        150
    )
    val json = gson.toJson(bean)
    Logger.d(json)
    return json.toByteArray()
}

/**
 * With the defaults, offset and length are both 0, and CaptureBean fills open_count 10 and angle
 * 9.
 */
fun genCaptureInfoData(
    offset: Int = 0,
    length: Int = 0
): ByteArray {
    seqNum++
    val bean = Info2CommonBean(
        CaptureBean(offset = offset, length = length),
        seqNum,
        seqNum,
        156
    )
    val json = gson.toJson(bean)
    Logger.d(json)
    return json.toByteArray()
}
