package com.valneza.telecaller.kotlinRoom

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AsyncTask in coroutines: onPreExecute and onPostExecute run on the main thread, doInBackground
 * on the IO pool. P is the parameter type, R the result type; X (progress) is unused.
 */
abstract class AsyncTaskCoroutine<P, R, X> {

    abstract fun doInBackground(vararg params: P): R

    open fun onPreExecute() {}

    open fun onPostExecute(result: R) {}

    fun execute(vararg params: P) {
        CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            val result = withContext(Dispatchers.IO) { doInBackground(*params) }
            onPostExecute(result)
        }
    }
}
