/*
 * Wraps a one-argument function as a LiveData Observer, calling it with every changed value. It
 * compares equal, with a matching hash code, to any Observer that is also a FunctionAdapter
 * holding an equal function.
 */
package com.valneza.telecaller.attendance

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

// Adapts a Kotlin function to a LiveData Observer
class AttendanceDashboardObserver(private val function: Function1<*, *>) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        (function as Function1<Any?, *>).invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }
}
