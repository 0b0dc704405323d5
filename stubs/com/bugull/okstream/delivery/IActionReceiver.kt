// Stand-in for the serial library's receiver interface, which no registry serves.
package com.bugull.okstream.delivery

import com.bugull.okstream.pojo.SerialData

interface IActionReceiver {
    fun onReceive(serialData: SerialData?)
}
