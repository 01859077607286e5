package com.valneza.telecaller.activity.create

import com.valneza.telecaller.APIServices.RecurringActivityAPI

/** Response listener used when finishing the recurring activity (callbacks are no-ops). */
class FinishActivityResponseListener : RecurringActivityAPI.VolleyResponseListener {
    /**
     * Errors and responses are both ignored, so the outcome of the finish request never reaches
     * the screen.
     */
    override fun onError(message: String) {}

    override fun onResponse(response: String) {}
}
