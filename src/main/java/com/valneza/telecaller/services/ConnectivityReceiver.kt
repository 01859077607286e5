/*
 * Shows a toast naming the kind of network each time the receiver gets a broadcast. The label
 * comes from the active network's transports, and no toast appears when there is no active
 * network.
 */
package com.valneza.telecaller.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast

class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val statusString: String = getConnectivityStatusString(context)
        if (statusString.isNotEmpty()) {
            Toast.makeText(context, statusString, Toast.LENGTH_LONG).show()
        }
    }

    private fun getConnectivityStatusString(context: Context): String {
        // Any active network that is not Wi-Fi and not ethernet-only falls through to this
        // default; a network with both cellular and ethernet is reported as mobile data.
        var connection: String = "You are on Mobile Data."
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return ""
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            connection = "You are on WIFI."
        } else if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            connection = "You are on LAN connection."
        }
        return connection
    }
}
