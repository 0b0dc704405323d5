/*
 * Wraps SwitchCompat's check listener so callers get the SwitchButton itself.
 */
package com.syrafen.kangbaitest.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * A switch whose listener is told which SwitchButton changed.
 */
class SwitchButton(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: SwitchButton, isChecked: Boolean)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        // Passing null still installs a wrapper, which then does nothing on changes.
        super.setOnCheckedChangeListener { _, isChecked -> listener?.onCheckedChanged(this, isChecked) }
    }
}
