// Stand-in for the serial library's Options, which no registry serves.
package com.bugull.okstream

class Options(val isDebug: Boolean, val parser: Any?, val readInterval: Long, val writeDelay: Long) {

    class OptionsBuilder {
        private var isDebug = false
        private var parser: Any? = null
        private var readInterval = 10L
        private var writeDelay = 0L

        fun isDebug(debug: Boolean) = apply { isDebug = debug }
        fun parser(parser: Any?) = apply { this.parser = parser }
        fun readInterval(ms: Long) = apply { readInterval = ms }
        fun writeDelay(ms: Long) = apply { writeDelay = ms }
        fun build() = Options(isDebug, parser, readInterval, writeDelay)
    }
}
