/*
 * Callback that, once a phone number save reports success, starts the activity's call-history sync
 * using the date range, selection and SIM flags captured at construction.
 */
package com.valneza.telecaller.calllogs

import com.valneza.telecaller.util.Utils

class CallSyncDurationClickOnYes(private val activity: CallSMSSettingActivity, private val finalStartDate: String, private val finalEndDate: String, private val selected: String, private val sim1Flag: Boolean, private val sim2Flag: Boolean): Utils.NumberSaveOnProfile{
    override fun OnSaveEvent(phoneNo: String) {
        activity.syncCallsFromHistory(finalStartDate, finalEndDate, selected, sim1Flag, sim2Flag)
    }

    override fun OnErrorEvent(error: String) {
    }
}
