package com.valneza.telecaller.services

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.valneza.telecaller.singleton.MySharedPreference

/**
 * While the WhatsApp automation runs, presses Send in the chat WhatsApp opened with the message
 * filled in, then goes back so the app can open the next chat.
 */
class Accessibility : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        running = true
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (!MySharedPreference.getInstance(this).getBooleanData("KEY_AUTOMATION_STARTED")) return
        val packageName = event.packageName?.toString() ?: return
        if (packageName != "com.whatsapp" && packageName != "com.whatsapp.w4b") return
        val root = rootInActiveWindow ?: return
        val sendButton = root.findAccessibilityNodeInfosByViewId("$packageName:id/send")
            .firstOrNull { it.isVisibleToUser } ?: return
        if (sendButton.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            performGlobalAction(GLOBAL_ACTION_BACK)
        }
    }

    override fun onInterrupt() {}

    override fun onUnbind(intent: Intent?): Boolean {
        running = false
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    companion object {
        @Volatile
        private var running = false

        /**
         * Whether the system has the service connected right now; it can be switched on in the
         * settings and still be stopped.
         */
        @JvmStatic
        fun bGetServiceStatus(): Boolean = running
    }
}
