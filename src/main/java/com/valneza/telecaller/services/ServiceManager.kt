package com.valneza.telecaller.services

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat

/**
 * Starts and stops the app's own services. They are started as foreground services, and each
 * of them calls startForeground when it starts.
 */
class ServiceManager {
    companion object {
        fun startBackGroundService(serviceClass: Class<*>, bundle: Bundle?, context: Context) {
            val intent = Intent(context, serviceClass)
            if (bundle != null) intent.putExtras(bundle)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stopBackGroundService(serviceClass: Class<*>, context: Context) {
            context.stopService(Intent(context, serviceClass))
        }

        @Suppress("DEPRECATION")
        fun isMyServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // getRunningServices still lists the caller's own services.
            return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
        }
    }
}
