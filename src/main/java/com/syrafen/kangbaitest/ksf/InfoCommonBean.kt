package com.syrafen.kangbaitest.ksf

/**
 * CommonBean with a generic info payload; the header values pass straight through.
 */
open class InfoCommonBean<T>(val info:T, timestamp: Int, seqNum: Int, cmdType: Int):CommonBean(timestamp, seqNum, cmdType)
