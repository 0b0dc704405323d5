package com.syrafen.kangbaitest.ksf

/**
 * Login reply pairing a numeric status code with its LoginDetailPo payload.
 */
data class HDLoginPo(val code:Int, val data:LoginDetailPo)
