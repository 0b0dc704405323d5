/*
 * Holds one received command result, as text or bytes.
 */
package com.syrafen.kangbaitest.ksf

data class KsfRecvData(
    val isSuccess: Boolean,
    val cmd: Int,
    val data: String? = null,
    val binaryData: ByteArray? = null
)
