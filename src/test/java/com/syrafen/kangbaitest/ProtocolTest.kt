/*
 * Checks the serial framing of KsfBuz. combineCmd must wrap a payload in a 20-byte header and a
 * Modbus CRC. onReceive must rebuild a capture reply whose frame arrives in two reads.
 */
package com.syrafen.kangbaitest

import com.bugull.okstream.pojo.SerialData
import com.syrafen.kangbaitest.ksf.KsfBuz
import com.syrafen.kangbaitest.util.calculateModbusCRC16
import com.syrafen.kangbaitest.util.crc16CcittBitwise
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ProtocolTest {

    @Test
    fun combineCmdFramesPayloadWithModbusCrc() {
        // Both checksums leave out the last two bytes; the check values of "123456789".
        val check = "123456789".toByteArray() + byteArrayOf(0, 0)
        assertEquals(0x4B37, calculateModbusCRC16(check))
        assertEquals(0x31C3, crc16CcittBitwise(check))

        val payload = ByteArray(10) { (it + 1).toByte() }
        val frame = KsfBuz().combineCmd(payload)
        assertEquals(32, frame.size)
        // Bytes 10 and 11 hold 18, the payload length 10 plus 8, high byte first; bytes 18 and 19
        // hold 10, low byte first.
        assertArrayEquals(byteArrayOf(1, 0x17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18, -3, -4, -5, -6, 0x64, 0, 10, 0), frame.copyOf(20))
        assertArrayEquals(payload, frame.copyOfRange(20, 30))
        val crc = calculateModbusCRC16(frame)
        // The CRC over the whole frame skips its own last two bytes and is stored low byte first.
        assertArrayEquals(byteArrayOf(crc.toByte(), (crc shr 8).toByte()), frame.copyOfRange(30, 32))
    }

    @Test
    fun onReceiveJoinsCaptureReplySplitOverReads() = runBlocking {
        val chunk = ByteArray(300) { (it * 7).toByte() }
        val json = """{"result":{"error":0,"size":1000,"length":300},"timestamp":1,"seqNum":1,"cmdType":156}"""
        val body = json.toByteArray() + "<<BINARY>>".toByteArray() + chunk
        val m = body.size
        val frame = byteArrayOf(1, 0x17, ((m + 8) shr 8).toByte(), (m + 8).toByte(), -3, -4, -5, -6, 0x64, 0,
            m.toByte(), (m shr 8).toByte()) + body + byteArrayOf(0, 0)

        val buz = KsfBuz()
        // The first read stops after 100 bytes, so onReceive has to keep the partial frame until
        // the rest arrives.
        buz.onReceive(SerialData(frame.copyOfRange(0, 100)))
        buz.onReceive(SerialData(frame.copyOfRange(100, frame.size)))
        val data = buz.notifyWaitKt()!!
        assertEquals(156, data.cmd)
        // data carries the size field of the JSON result, and binaryData the 300 bytes after the
        // separator.
        assertEquals("1000", data.data)
        assertArrayEquals(chunk, data.binaryData)
    }
}
