package com.syrafen.kangbaitest.util

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Hands each posted event, from any thread, to the handlers registered for its class, each on its
 * own dispatcher. unRegister(key) removes every handler registered under that key.
 */
object EventBus {

    private class Handler(val key: String, val dispatcher: CoroutineDispatcher, val eventClass: Class<*>, val block: (Any) -> Unit)

    private val handlers = CopyOnWriteArrayList<Handler>()

    private val scope = CoroutineScope(SupervisorJob())

    fun <T> register(key: String, dispatcher: CoroutineDispatcher, eventClass: Class<T>, handler: (T) -> Unit) {
        handlers.add(Handler(key, dispatcher, eventClass) { handler(eventClass.cast(it)) })
    }

    fun unRegister(key: String) {
        handlers.removeAll { it.key == key }
    }

    fun post(event: Any) {
        for (h in handlers) {
            if (h.eventClass.isInstance(event)) scope.launch(h.dispatcher) { h.block(event) }
        }
    }
}
