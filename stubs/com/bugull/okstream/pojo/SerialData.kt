// Stand-in for the serial library's SerialData, which no registry serves: the bytes of one read.
package com.bugull.okstream.pojo

class SerialData(val rawData: ByteArray)
