/*
 * Wraps a one-argument function as a LiveData Observer that hands each changed value to it.
 */
package com.valneza.telecaller.massAction

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class MassActionUpdateObserver(private val function: Function1<Any?, Any?>) : Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(item: Any?) {
        function.invoke(item)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality and hashCode follow the wrapped function, so two observers around the same function
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }
        return getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
