/*
 * Reads an image from a device on a USB serial port and monitors the link with a heartbeat. open()
 * connects to the first ttyUSB device at 230400 baud, registers this object as the receiver and
 * starts a thread that sends a version request every 500 ms and posts whether a reply arrived.
 * Outgoing payloads are framed by combineCmd. onReceive reassembles incoming frames that span
 * several reads, pushes heartbeat replies into heartbeatStack and queues capture replies in
 * recvQueue. doBuz pauses the heartbeat, pulls the image in offset-based chunks through info and
 * notifyWaitKt, saves it as a bitmap and restarts the heartbeat.
 */
package com.syrafen.kangbaitest.ksf

import android.graphics.BitmapFactory
import android.widget.Toast
import android_serialport_api.SerialPortFinder
import com.bugull.okserial.SerialConnectionManager
import com.bugull.okstream.Options
import com.bugull.okstream.delivery.IActionReceiver
import com.bugull.okstream.pojo.SerialData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.syrafen.kangbaitest.MApp
import com.syrafen.kangbaitest.util.EventBus
import com.syrafen.kangbaitest.util.calculateModbusCRC16
import com.syrafen.kangbaitest.util.saveBitmapToInternal
import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

class KsfBuz : IActionReceiver {

    private val gson by lazy { Gson() }

    /**
     * Null until open() finds a port, and set back to null by close(); every send goes through a
     * safe call, so requests made without a connection are dropped.
     */
    private var manager: SerialConnectionManager? = null

    val options = Options.OptionsBuilder()
        .isDebug(true)
        .parser(null)
        .readInterval(10)
        .writeDelay(100)
        .build()

    /**
     * 地址
     */
    private val slaveAddress: Byte = 0xEE.toByte()

    /**
     * 接收命令队列
     */
    private val recvQueue = LinkedBlockingQueue<KsfRecvData>()

    /**
     * The previous connection is closed first, so calling open() again does not leave the old port
     * open.
     */
    fun open() {
        manager?.close()

        // Only the first path containing "ttyUSB" is used, so with several adapters plugged in the
        // choice depends on the order the finder returns.
        val allPath = SerialPortFinder().allDevicesPath
        val portPath = allPath.firstOrNull {
            it.contains("ttyUSB")
        }
        if (portPath == null) {
            Toast.makeText(MApp.app, "串口号未知,请先插入串口工具后重新打开app", Toast.LENGTH_SHORT).show()
            return
        }
        // 打开串口
        manager = SerialConnectionManager(
            options, portPath, 230400
        )

        manager?.open()
        // Registering after open() routes every frame the port reads into onReceive.
        manager?.registerReceiver(this)

        sendHeartBeat()
    }

    fun close() {
        // The heartbeat thread is stopped before the port closes, so it does not send on a
        // connection that is being torn down.
        stopHeartBeat()
        manager?.unRegisterReceiver(this)
        manager?.close()
        manager = null
    }

    private var heartBeatTask : HeartBeatTask? = null

    /**
     * Restarts rather than duplicates: a running task is interrupted and awaited before a new one
     * starts, so two threads never share heartbeatStack; the caller's thread blocks in 100 ms
     * steps meanwhile.
     */
    fun sendHeartBeat() {
        val task = heartBeatTask
        if(task == null) {
            heartBeatTask = HeartBeatTask().apply {
                start()
            }
        } else {
            task.interrupt()

            while (task.isAlive) {
                Thread.sleep(100)
            }
            // The stopped task is replaced by a fresh one, so the heartbeat keeps running.
            heartBeatTask = HeartBeatTask().apply {
                start()
            }
        }
    }

    fun stopHeartBeat() {
        val task = heartBeatTask
        if(task != null) {
            // The field is cleared before the wait, so a later sendHeartBeat() starts a fresh task
            // instead of interrupting this one again.
            heartBeatTask = null
            task.interrupt()

            while (task.isAlive) {
                Thread.sleep(100)
            }
        }
    }

    /**
     * 存储心跳数据
     */
    private val heartbeatStack = LinkedBlockingDeque<KsfHBData>()

    /**
     * Each loop pass clears the stack, sends one version request, sleeps 500 ms and reports
     * success only if onReceive pushed a reply during that window.
     */
    private  inner class HeartBeatTask() : Thread() {
        var emptyRetryCount = 5

        override fun run() {
            //判断当前线程是否被打断
            heartbeatStack.clear()
            while (!currentThread().isInterrupted) {
                try {
                    // Clearing before the send keeps a late reply to the previous probe from
                    // counting for this one.
                    heartbeatStack.clear()
                    manager?.send { combineCmd(genVersionData()) }

                    sleep(500)

                    val item = heartbeatStack.pollLast()
                    heartbeatStack.clear()

                    if(item == null) {
                        EventBus.post(HeartBeatEvent(false))
                        continue
                    }

                    EventBus.post(HeartBeatEvent(true))
                } catch (e: InterruptedException) {
                    // sleep() clears the interrupt flag when it throws, so the flag is set again
                    // to let the while condition end the loop.
                    currentThread().interrupt()
                    Logger.d("in interrupt exception")
                }
            }
            Logger.d("heartbeat task end")
        }
    }


//////////////////////// 业务方法 ////////////////////////
    private fun capture() {

    }

    /**
     * Asks the device for packSize bytes of the capture starting at offset; the reply arrives
     * asynchronously through onReceive and recvQueue.
     */
    private fun info(offset: Int = 0, packSize: Int = 0) {
        manager?.send { combineCmd(genCaptureInfoData(offset, packSize)) }
    }

    private fun deleteImgs() {

    }

    private fun getSN() {

    }

    suspend fun doBuz(imgName: String): String? {
        // The heartbeat is stopped so its probes do not interleave with the capture requests, and
        // started again when the capture ends, whether it succeeds or fails.
        stopHeartBeat()
        try {
            //先获取sn值,最多三次
            var sn: String? = null
            for (i in 0..2) {
                Logger.d("getSn1 $i")
                recvQueue.clear()
                getSN()
                val data = KsfRecvData(true, 2, System.currentTimeMillis().toString())
                if (data.cmd == 2 && data.isSuccess) {
                    sn = data.data
                    break
                }
                if (i == 2) throw SerialException("get sn failed", null)
            }
            if (sn.isNullOrEmpty())
                throw SerialException("getSN finally failed", sn)

            val outputStream = ByteArrayOutputStream()
            var imageData: ByteArray? = null
            var totalSize = 0
            var infoData: KsfRecvData? = null

            var offset = 0
            // The first request reads 200 bytes from offset 0 with up to two attempts; its reply
            // also carries the total picture size as text in data.
            for (i in 0..1) {
                Logger.d("info  $i")
                // Any reply still queued from an earlier request is discarded, so the next poll
                // sees only the answer to this one.
                recvQueue.clear()
                info(offset, 200)
                val data = notifyWaitKt()
                infoData = data
                if (data != null && data.cmd == 156 && data.isSuccess) {
                    imageData = data.binaryData
                    if (imageData != null) {
                        totalSize += imageData.size
                        outputStream.write(imageData)
                    }
                    offset += 200
                    break
                }

                if (i == 1) {
                    throw SerialException("info error", sn)
                }
            }

            delay(500)
            Logger.d("${infoData?.data}  ${infoData?.cmd}")

            // After a successful first request infoData is that reply, because the loop breaks
            // right after assigning it.
            val picSizeStr = infoData?.data ?: throw SerialException("info data error", sn)
            val picSize = picSizeStr.toIntOrNull() ?: throw SerialException("picSize error", sn)
            while (true) {
                if (offset >= picSize) break

                // Chunks are 6500 bytes and the last one is trimmed: for picSize 10000, offset
                // goes 200 to 6700, then 3300 bytes are asked for and offset reaches 10000, ending
                // the loop.
                var stepSize = 13000 / 2
                if (offset + stepSize >= picSize) stepSize = picSize - offset

                Logger.d(
                    "streaming  offset:$offset,packsize:$stepSize,totalSize:$picSize"
                )
                // Each chunk gets up to six attempts with a 12 second wait each before the capture
                // fails.
                for (i in 0..5) {
                    recvQueue.clear()
                    info(offset, stepSize)
                    val data = notifyWaitKt(12)
                    if (data != null && data.cmd == 156 && data.isSuccess) {
                        imageData = data.binaryData
                        if (imageData != null) {
                            totalSize += imageData.size
                            outputStream.write(imageData)
                        }
                        offset += stepSize
                        break
                    }

                    if (i == 5) {
                        throw SerialException("streaming error", sn)
                    }
                }
            }


            val result = outputStream.toByteArray()

            // The collected bytes, the 200-byte head followed by every chunk in offset order, are
            // decoded as one encoded image.
            val bitmap = BitmapFactory.decodeByteArray(result, 0, result.size)
            Logger.d("img is null? ${bitmap == null} ,imgSize:${result.size},calcSize:$totalSize")
            saveBitmapToInternal(MApp.app, bitmap, imgName)

            delay(300)
            Logger.d("end")
            sendHeartBeat()
            return sn
        } catch (e: Exception) {
            // A cancelled capture (the screen closed) leaves the heartbeat to close().
            if (e !is CancellationException) sendHeartBeat()
            throw e
        }
    }

    /**
     * 协议拼接
     *
     * @param data 数据内容
     * @param readAddress1 读取地址1
     * @param readAddress2 读取地址2
     * @param readLength1 读取字节长度1
     * @param readLength2 读取字节长度2
     * @param writeAddress1 写入地址1
     * @param writeAddress2 写入地址2
     * @param writeLength1 写入字节长度1
     * @param writeLength2 写入字节长度2
     * @return ByteArray
     */
    fun combineCmd(
        data: ByteArray,
        readAddress1: Byte = 0,
        readAddress2: Byte = 0,
        readLength1: Byte = 0,
        readLength2: Byte = 0,
        writeAddress1: Byte = 0,
        writeAddress2: Byte = 0,
        writeLength1: Byte = 0,
        writeLength2: Byte = 0
    ): ByteArray {
        // Layout: 20 header bytes, the payload, then a 2-byte CRC; a 10-byte payload gives a
        // 32-byte frame.
        val combineCmd = ByteArray(22 + data.size)

        combineCmd[0] = 0x01.toByte()
        combineCmd[1] = 0x17.toByte()

        combineCmd[2] = readAddress1
        combineCmd[3] = readAddress2
        combineCmd[4] = readLength1
        combineCmd[5] = readLength2

        combineCmd[6] = writeAddress1
        combineCmd[7] = writeAddress2
        combineCmd[8] = writeLength1
        combineCmd[9] = writeLength2

        // Big-endian length of payload plus 8; for a 10-byte payload this is 0x00, 0x12.
        combineCmd[10] = (((data.size + 8).shr(8)) and 0x00ff).toByte()
        combineCmd[11] = ((data.size + 8) and 0x00ff).toByte()

        // These four marker bytes are the same ones onReceive checks at offsets 4 to 7 of incoming
        // frames.
        combineCmd[12] = 0xFD.toByte()
        combineCmd[13] = 0xFC.toByte()
        combineCmd[14] = 0xFB.toByte()
        combineCmd[15] = 0xFA.toByte()

        combineCmd[16] = 0x64.toByte()
        combineCmd[17] = 0x00.toByte()

        /**
         * 数据长度 为 data 长度
         */
        combineCmd[18] = (data.size and 0x00ff).toByte()
        // Unlike bytes 10 and 11, this length is little-endian: low byte first.
        combineCmd[19] = ((data.size shr 8) and 0x00ff).toByte()

        for ((index, byte) in data.withIndex()) {
            combineCmd[20 + index] = byte
        }

        // The CRC is computed over the whole array while its last two bytes are still zero, then
        // stored low byte first.
        val crc = calculateModbusCRC16(combineCmd)
        combineCmd[20 + data.size] = (crc.and(0x00ff).toByte())
        combineCmd[20 + data.size + 1] = ((crc.shr(8)).and(0x00ff).toByte())

        return combineCmd
    }


    /**
     * Set while a frame longer than the read that started it is still being collected in
     * rawDataList.
     */
    private var isInStream = false
    private val rawDataList = ArrayList<Byte>()

    /**
     * Runs for each read from the port; it ignores data that neither continues a pending frame nor
     * starts with the expected header.
     */
    override fun onReceive(serialData: SerialData?) {
        val rawData = serialData?.rawData ?: return

        var resultData = rawData
        if (isInStream) {
            rawDataList.addAll(rawData.toList())
            // Frame length is the big-endian value in bytes 2 and 3 plus 4 header bytes plus 2 CRC
            // bytes; for 0x01, 0x00 that is 262.
            val dataSize = (rawDataList[2].toUByte().toInt() * 256) +
                    4 + rawDataList[3].toUByte().toInt() + 2
            // Still incomplete: wait for the next read, keeping what was collected.
            if (dataSize > rawDataList.size) return

            isInStream = false
            resultData = rawDataList.toByteArray()

        } else if (rawData.size >= 8 && rawData[0].toInt() == 1 && rawData[1].toInt() == 23
            && rawData[4].toInt() == -3 && rawData[5].toInt() == -4
            && rawData[6].toInt() == -5 && rawData[7].toInt() == -6
        ) {

            // A new header drops any leftover partial frame.
            rawDataList.clear()

            val dataSize = (rawData[2].toUByte().toInt() * 256) +
                    4 + rawData[3].toUByte().toInt() + 2
            if (dataSize > rawData.size) {
                rawDataList.addAll(rawData.toList())
                isInStream = true
                return
            }

        } else {
            return
        }

        // The JSON section's length is little-endian in bytes 10 and 11, and the section starts at
        // byte 12.
        val jsonLength = resultData[10].toUByte() + resultData[11].toUByte() * 256u
        val jsonStartIndex = 12
        val jsonEndIndex = jsonStartIndex + jsonLength.toInt()
        val commonBeanStr = resultData.sliceArray(jsonStartIndex until jsonEndIndex)
            .toString(Charsets.UTF_8).run {
                // When the section carries binary data after the marker, only the text before the
                // marker is parsed as JSON.
                if (contains("<<BINARY>>")) {
                    split("<<BINARY>>")[0]
                } else {
                    this
                }
            }

        // A reply that cannot be parsed is replaced by a fixed fallback bean instead of failing
        // the receive callback.
        val commonBean = try {
            gson.fromJson(commonBeanStr, CommonBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            CommonBean(0, 0, 0xffff)
        }

        when (commonBean.cmdType) {
            // The reply is parsed as VersionRespBean only as a check; if that throws, nothing is
            // pushed and the heartbeat thread reports the link as down.
            145 -> {
                //收到心跳
                try {
                    gson.fromJson(commonBeanStr, VersionRespBean::class.java)
                    heartbeatStack.push(KsfHBData(System.currentTimeMillis()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            156 -> {
                try {
                    val info3CommonBean = gson.fromJson(
                        commonBeanStr,
                        object : TypeToken<Info3CommonBean<CaptureRespBean>>() {}
                    )

                    // The binary part is taken as the last result.length bytes of the
                    // length-counted section, so it ends exactly at jsonEndIndex.
                    val data = KsfRecvData(
                        true,
                        156,
                        info3CommonBean.result.size.toString(),
                        resultData.sliceArray((jsonEndIndex - info3CommonBean.result.length) until jsonEndIndex)
                    )
                    // This is the only producer for recvQueue; notifyWaitKt is its consumer.
                    recvQueue.put(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getImgStream(data: ByteArray) {}

    /**
     * 阻塞等待返回结果
     *
     * @param timeout 超时时间(s)
     */
    suspend fun notifyWaitKt(timeout: Long = 2): KsfRecvData? = suspendCancellableCoroutine {
        // poll blocks the thread running the coroutine for up to timeout seconds, so cancellation
        // takes effect only after it returns.
        var data = recvQueue.poll(timeout, TimeUnit.SECONDS)
        // A timeout ends any half-collected frame, so the next read is checked for a fresh header.
        if(data==null) isInStream = false
        // The result is delivered only if the coroutine was not cancelled during the wait.
        if (it.isActive) it.resume(data)
    }

}
