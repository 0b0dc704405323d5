package com.syrafen.kangbaitest.ksf

/**
 * CommonBean carrying a generic info payload and a subType that defaults to 0.
 */
open class Info2CommonBean<T>(val info:T, timestamp: Int, seqNum: Int, cmdType: Int, val subType:Int = 0):CommonBean(timestamp, seqNum, cmdType)
