/*
 * Creates MessagingService through Robolectric and feeds it messages, reading back the base_url
 * entry of the SharesGosfandProxy preferences after each one.
 */
package com.lanroria.vpn

import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.lanroria.vpn.services.MessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The stored address is the one each load reads: the other tests point the app at their server so. */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    /**
     * Each pair becomes a Bundle string extra, which RemoteMessage exposes as its data map.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })

    @Test
    fun onlyAnHttpsBaseUrlIsStored() {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        val stored = { service.getSharedPreferences("SharesGosfandProxy", Context.MODE_PRIVATE).getString("base_url", null) }

        service.onMessageReceived(message("base_url" to "https://proxies.example.net/"))
        assertEquals("https://proxies.example.net/", stored())
        // Neither a plain-http address nor a message without base_url replaces the stored one.
        service.onMessageReceived(message("base_url" to "http://plain.example.net/"))
        service.onMessageReceived(message())
        assertEquals("https://proxies.example.net/", stored())
    }
}
