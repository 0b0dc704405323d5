/*
 * Open base class; toString prints timestamp, seqNum and cmdType as name:value pairs.
 */
package com.syrafen.kangbaitest.ksf

open class CommonBean(val timestamp: Int, val seqNum: Int, val cmdType: Int) {

    override fun toString(): String {
        return "timestamp:$timestamp,seqNum:$seqNum,cmdType:$cmdType"
    }
}
