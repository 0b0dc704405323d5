// Stand-in for the serial library's SerialPortFinder, which no registry serves: lists the tty
// device files of the device directory, the system property serial.dir (default /dev).
package android_serialport_api

import java.io.File

class SerialPortFinder {
    val allDevicesPath: Array<String>
        get() = File(System.getProperty("serial.dir") ?: "/dev").listFiles { f -> f.name.startsWith("tty") }
            .orEmpty().map { it.absolutePath }.sorted().toTypedArray()
}
