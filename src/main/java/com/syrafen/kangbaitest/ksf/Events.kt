package com.syrafen.kangbaitest.ksf

data class HeartBeatEvent(val online: Boolean)

/**
 * Asks the main screen to reload its count and latest records.
 */
class RefreshTopDataEvent

data class KsfHBData(val time: Long)

/**
 * Version reply (cmd 145), which doubles as the heartbeat answer.
 */
class VersionRespBean(
    val result: Int,
    val version: String?,
    timestamp: Int,
    seqNum: Int,
    cmdType: Int
) : CommonBean(timestamp, seqNum, cmdType)

class SerialException(message: String, val sn: String?) : Exception(message)

/**
 * The login reply's data.
 */
data class LoginDetailPo(val token: String)
