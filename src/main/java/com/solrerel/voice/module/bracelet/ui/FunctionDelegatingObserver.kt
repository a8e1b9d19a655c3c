package com.solrerel.voice.module.bracelet.ui

import androidx.lifecycle.Observer
import unnamed.m71
import unnamed.p61
import unnamed.z61

/**
 * Observer that forwards each change to a function; equality follows the wrapped function.
 */
class FunctionDelegatingObserver(private val function: p61<Any?, Unit>) : Observer<Any?>, m71 {
    /**
     * The wrapped function is the identity, so two wrappers around the same function compare
     * equal.
     */
    override fun getFunctionDelegate(): z61<*> {
        return this.function
    }

    override fun onChanged(value: Any?) {
        this.function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        val result: Boolean
        if (other is Observer<*> && other is m71) {
            result = this.getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            result = false
        }

        return result
    }

    /**
     * Hashes the delegate to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }
}
