/*
 * WorkManager worker that starts the CRM call-log service only when a non-empty login token is
 * stored in shared preferences, then reports success with a fixed output message.
 */
package com.valneza.telecaller.calllogs

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.valneza.telecaller.singleton.MySharedPreference

class CallsSyncingWorker(var context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        // Do the work here
        val mySharedPreference = MySharedPreference.getInstance(context)
        val token = mySharedPreference.getData("LOGIN_TOKEN")
        // A missing or empty token skips the sync but still returns success, so WorkManager treats
        // the work as finished rather than retrying it.
        if (token != null && token.isNotEmpty()) {
             CallLogSingleton.startCRMAllCallsLogService(context);
        }
        val outputData = Data.Builder()
            .putString(WORK_RESULT, "Jobs Finished")
            .build()
        return Result.success(outputData)
    }

    companion object {
        //key of the worker's output data
        private const val WORK_RESULT = "tele_caller_sync"
    }
}
