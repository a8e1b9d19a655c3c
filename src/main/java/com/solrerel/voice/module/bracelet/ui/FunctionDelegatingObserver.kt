/*
 * Wraps a one-argument function as a LiveData Observer whose onChanged just invokes it. Equality
 * and hash code come from the wrapped function, not from the wrapper.
 */
package com.solrerel.voice.module.bracelet.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that forwards each change to a function; equality follows the wrapped function.
 */
class FunctionDelegatingObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return this.function
    }

    override fun onChanged(value: Any?) {
        this.function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        val result: Boolean
        if (other is Observer<*> && other is FunctionAdapter) {
            // Any Observer that is also a FunctionAdapter counts as equal when it delegates to the
            // same function, so a separately created wrapper can match this one.
            result = this.getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            result = false
        }

        return result
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }
}
