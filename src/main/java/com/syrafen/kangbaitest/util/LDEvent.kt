package com.syrafen.kangbaitest.util

import androidx.lifecycle.Observer

/**
 * LiveData content that is handled once, so an observer that comes back does not handle it again.
 */
class LDEvent<out T>(private val content: T) {

    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}

/**
 * Hands on the content of an LDEvent that has not been handled yet.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<LDEvent<T>> {
    override fun onChanged(value: LDEvent<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
