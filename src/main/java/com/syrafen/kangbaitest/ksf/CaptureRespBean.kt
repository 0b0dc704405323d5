/*
 * Data class holding three integer fields: error, size and length.
 */
package com.syrafen.kangbaitest.ksf

data class CaptureRespBean(val error: Int, val size: Int, val length: Int)
