/*
 * Capture request fields; if unset, open_count is 10 and angle is 9.
 */
package com.syrafen.kangbaitest.ksf

data class CaptureBean(val offset: Int = 0, val length: Int = 0, val open_count: Int = 10,val angle:Int=9)
