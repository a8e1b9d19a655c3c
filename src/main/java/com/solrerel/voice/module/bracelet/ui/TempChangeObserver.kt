/*
 * Wraps a lambda as a LiveData Observer that hands each new value to it unchanged, and exposes the
 * lambda as its function delegate.
 */
package com.solrerel.voice.module.bracelet.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards LiveData changes to a lambda
class TempChangeObserver (private val function: (data: Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality and hash both come from the wrapped lambda, so two wrappers around one lambda count
     * as one observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                (other as FunctionAdapter).getFunctionDelegate() == this.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }
}
