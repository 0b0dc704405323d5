// Stand-in for the serial library's SerialConnectionManager, which no registry serves: real I/O
// on the tty device file (the baud rate is the device's business). A read thread polls for input
// every readInterval ms and hands each read to the receivers; sends are written in order, with
// writeDelay ms after each.
package com.bugull.okserial

import com.bugull.okstream.Options
import com.bugull.okstream.delivery.IActionReceiver
import com.bugull.okstream.pojo.SerialData
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SerialConnectionManager(private val options: Options, private val path: String, val baudRate: Int) {

    private val receivers = CopyOnWriteArrayList<IActionReceiver>()
    private var input: FileInputStream? = null
    private var output: FileOutputStream? = null
    private var writer: ExecutorService? = null
    @Volatile private var reader: Thread? = null

    fun open() {
        val inStream = FileInputStream(path).also { input = it }
        output = FileOutputStream(path)
        writer = Executors.newSingleThreadExecutor()
        reader = Thread {
            val buffer = ByteArray(65536)
            try {
                while (reader === Thread.currentThread()) {
                    val n = if (inStream.available() > 0) inStream.read(buffer) else 0
                    if (n > 0) {
                        val data = SerialData(buffer.copyOf(n))
                        if (options.isDebug) println("serial $path read $n bytes")
                        receivers.forEach { it.onReceive(data) }
                    } else {
                        Thread.sleep(options.readInterval)
                    }
                }
            } catch (e: IOException) {
                println("serial $path read failed: $e")
            } catch (e: InterruptedException) {
            }
        }.apply { isDaemon = true }
        reader?.start()
    }

    fun send(data: () -> ByteArray) {
        writer?.execute {
            try {
                output?.apply { write(data()); flush() }
                Thread.sleep(options.writeDelay)
            } catch (e: Exception) {
                println("serial $path write failed: $e")
            }
        }
    }

    fun registerReceiver(receiver: IActionReceiver) {
        receivers.add(receiver)
    }

    fun unRegisterReceiver(receiver: IActionReceiver) {
        receivers.remove(receiver)
    }

    fun close() {
        reader?.interrupt()
        reader = null
        writer?.shutdownNow()
        writer = null
        input?.close()
        output?.close()
    }
}
