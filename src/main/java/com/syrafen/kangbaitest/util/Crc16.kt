/*
 * Two bitwise CRC-16 routines that leave out the array's last two bytes, plus helpers that save,
 * delete and locate files in a "33images" folder under the app's internal files directory. Each
 * file helper first creates that folder if it is missing, then resolves fileName inside it.
 */
package com.syrafen.kangbaitest.util

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

fun calculateModbusCRC16(data: ByteArray): Int {
    var crc = 0xFFFF
    var i = 0
    //去掉末尾的两个字节
    while (i < data.size - 2) {
        val byteData = data[i].toInt() and 0xFF
        crc = crc xor byteData
        repeat(8) {
            if (crc and 0x0001 != 0) {
                // Bits are shifted out least significant first against 0xA001, and no final XOR is
                // applied.
                crc = (crc shr 1) xor 0xA001
            } else {
                crc = crc shr 1
            }
        }
        i++
    }
    return crc
}

/**
 * 按位计算 CRC16（常用于 CCITT 标准：poly=0x1021, init=0）。
 * data 为要计算校验的字节数组（按高字节在前的顺序处理每个字节，末尾两个字节不参与计算）。
 */
fun crc16CcittBitwise(data: ByteArray, init: Int = 0x0000, poly: Int = 0x1021): Int {
    var crc = init and 0xFFFF
    // 去掉末尾的两个字节
    var i = 0

    while (i < data.size - 2) {
        // 将字节放到高字节位参与异或（类似 MSB-first 方式）
        crc = crc xor ((data[i].toInt() and 0xFF) shl 8)
        repeat(8) {
            // Masking after each left shift keeps crc within 16 bits; short input returns init
            // masked.
            crc = if (crc and 0x8000 != 0) {
                ((crc shl 1) xor poly) and 0xFFFF
            } else {
                (crc shl 1) and 0xFFFF
            }
        }
        i++
    }
    return crc and 0xFFFF
}

/**
* 保存图片
 * **/
fun saveBitmapToInternal(
    context: Context,
    bitmap: Bitmap,
    fileName: String,
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100
): File {
    val dir = File(context.filesDir, "33images")
    if (!dir.exists()) dir.mkdirs()
    // A file that already has this name is overwritten.
    val file = File(dir, fileName)
    FileOutputStream(file).use { out ->
        bitmap.compress(compressFormat, quality, out)
        out.flush()
    }
    return file
}

fun deleteImg(context: Context,fileName: String){
    val dir = File(context.filesDir, "33images")
    if (!dir.exists()) dir.mkdirs()
    val file = File(dir, fileName)
    file.delete()
}
fun getImgPath(context: Context,fileName: String):String{
    val dir = File(context.filesDir, "33images")
    if (!dir.exists()) dir.mkdirs()
    val file = File(dir, fileName)
    // The path is returned whether or not the file exists.
    return file.absolutePath
}
