package com.valneza.telecaller.pushnotification

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Shows each push with NotificationUtils; a tap opens FCMRegistrationActivity with the push's
 * title, message, module_name and record_id, which routes it on.
 */
class FCMMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val title = data["title"] ?: remoteMessage.notification?.title ?: ""
        val message = data["message"] ?: remoteMessage.notification?.body ?: ""

        val intent = Intent(applicationContext, FCMRegistrationActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("message", message)
        intent.putExtra("module_name", data["module_name"] ?: "")
        intent.putExtra("record_id", data["record_id"] ?: "")

        NotificationUtils(applicationContext).showNotificationMessage(title, message, data["timestamp"] ?: "", intent, data["image"])
    }
}
