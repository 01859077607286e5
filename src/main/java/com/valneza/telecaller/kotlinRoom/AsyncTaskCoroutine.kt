package com.valneza.telecaller.kotlinRoom

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AsyncTask in coroutines: onPreExecute and onPostExecute run on the main thread, doInBackground
 * on the IO pool, one task at a time in the order they were executed, as AsyncTask.execute runs them
 * (a later task's write never lands before an earlier one's). P is the parameter type, R the result
 * type; X (progress) is unused.
 */
abstract class AsyncTaskCoroutine<P, R, X> {

    abstract fun doInBackground(vararg params: P): R

    open fun onPreExecute() {}

    open fun onPostExecute(result: R) {}

    fun execute(vararg params: P) {
        CoroutineScope(Dispatchers.Main).launch {
            // This runs at once, even while earlier tasks are still queued; only doInBackground
            // waits its turn.
            onPreExecute()
            val result = withContext(serial) { doInBackground(*params) }
            onPostExecute(result)
        }
    }

    private companion object {
        /**
         * The companion is one object, so tasks of every subclass share this single lane and their
         * doInBackground calls never overlap.
         */
        val serial = Dispatchers.IO.limitedParallelism(1)
    }
}
