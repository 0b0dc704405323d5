/*
 * Holds a self-check reply's result, status, camera and Gyro codes plus CommonBean fields.
 */
package com.syrafen.kangbaitest.ksf

class SelfCheckRespBean(
    val result: Int,
    val status: Int,
    val camera: Int,
    val Gyro: Int,
    timestamp: Int,
    seqNum: Int,
    cmdType: Int
) : CommonBean(timestamp, seqNum, cmdType)
