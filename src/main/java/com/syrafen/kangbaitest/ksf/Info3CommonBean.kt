package com.syrafen.kangbaitest.ksf

/**
 * CommonBean whose generic payload is named result, with a subType that defaults to 0.
 */
open class Info3CommonBean<T>(val result:T, timestamp: Int, seqNum: Int, cmdType: Int, val subType:Int = 0):CommonBean(timestamp, seqNum, cmdType)
