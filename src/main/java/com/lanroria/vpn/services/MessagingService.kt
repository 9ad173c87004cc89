package com.lanroria.vpn.services

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("FirebaseCloudMessaging", "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("FirebaseCloudMessaging", "Message data payload: ${remoteMessage.data}")

            // Only accept a new base_url when it is an https address.
            if (remoteMessage.data["base_url"]?.startsWith("https://") == true) {
                // A missing or non-https base_url leaves any stored value untouched.
                val sharedPref = getSharedPreferences("SharesGosfandProxy", Context.MODE_PRIVATE)
                val edit = sharedPref.edit()
                edit.putString("base_url", remoteMessage.data["base_url"])
                // apply saves asynchronously but updates the in-memory map at once, so the read
                // logged below already shows the new value.
                edit.apply()

                Log.d("FirebaseCloudMessaging", "base_url changed to ${remoteMessage.data["base_url"]}")
                Log.d("FirebaseCloudMessaging", "base_url in sharedPreferences is: ${sharedPref.getString("base_url", "")}")
            }

        }
    }
}
