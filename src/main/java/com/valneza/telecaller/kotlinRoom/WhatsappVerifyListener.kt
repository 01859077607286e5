package com.valneza.telecaller.kotlinRoom

import android.util.Log
import com.valneza.telecaller.APIServices.WhatsappVerify

/**
 * Result of storing a number's WhatsApp verification status; nothing waits on it, so it is only
 * logged.
 */
class WhatsappVerifyListener : WhatsappVerify.VolleyResponseListener {
    override fun onError(message: String?) {
        // Failures are only logged, and nothing is retried.
        Log.e("whatsapp-verify", "ERROR = $message")
    }

    override fun onResponse(response: String?) {
        Log.d("whatsapp-verify", "RESPONSE = $response")
    }
}
