/*
 * Runs work on the IO dispatcher and hands its result to a callback on the main thread, using one
 * app-wide scope.
 */
package com.valneza.telecaller.singleton

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
object TaskExecutor {

    /**
     * SupervisorJob keeps one failed task from cancelling the rest; errors are only printed, and
     * onMain is skipped when doInBackGround throws.
     */
    private val coroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO +
            CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
    )

    /**
     * Executes [doInBackGround] in IO Thread and [onMain] in Main Thread
     */
    fun <T> executeInCoroutineScope(doInBackGround: suspend () -> T, onMain: (T) -> Unit) {
        coroutineScope.launch {
            val result = doInBackGround.invoke()
            launch(Dispatchers.Main) {
                onMain.invoke(result)
            }
        }
    }

}
