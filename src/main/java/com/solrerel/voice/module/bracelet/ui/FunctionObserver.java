/*
 * Adapts a Kotlin Function1 to a LiveData Observer: each onChanged passes the new value to the
 * wrapped function. Equality and hashing follow that function, so two wrappers around the same
 * function compare equal.
 */
package com.solrerel.voice.module.bracelet.ui;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import unnamed.ObjectUtils2;

/** 将函数包装为 LiveData 的 Observer */
public final class FunctionObserver implements Observer, FunctionAdapter {
    public final Function1 function;

    public FunctionObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return function;
    }

    @Override
    public final boolean equals(Object other) {
        // Only an object that is both an Observer and a FunctionAdapter can be equal; any other
        // type gives false.
        return other instanceof Observer && other instanceof FunctionAdapter
                ? ObjectUtils2.areEqual(getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate())
                : false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }
}
