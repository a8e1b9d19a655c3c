/*
 * Turns a lambda into a LiveData Observer: each changed value goes to the lambda as is, and the
 * lambda is reported as the function delegate.
 */
package com.solrerel.voice.module.bracelet.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards LiveData changes to a lambda
class WalkChangeObserver(private val function: (data: Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Two instances wrapping the same lambda are equal and share a hash code, so they are treated
     * as one observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                other.getFunctionDelegate() == this.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }
}
