package com.lanroria.vpn

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests and the start share: a server's answer, the start, the main looper, the rows. */

fun proxiesAnswer(count: Int): MockResponse = MockResponse().setBody((1..count).joinToString(",", "[", "]") {
    """{"Id":$it,"Name":"p$it","Speed":"${it}0 Mbps","Location":"City $it","CreateDate":"2026-12-0$it",""" +
        """"Url":"https://t.me/proxy?server=p$it.example.net&port=443","IsActive":true}"""
})

/** Stores the server's address as MessagingService does, then starts MainActivity. */
fun startMain(server: MockWebServer): MainActivity {
    RuntimeEnvironment.getApplication().getSharedPreferences("SharesGosfandProxy", Context.MODE_PRIVATE)
        .edit().putString("base_url", server.url("/").toString()).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Starts MainActivity on a server that answers count proxies, and waits until the list shows. */
fun startLoaded(server: MockWebServer, count: Int) =
    startMain(server.apply { enqueue(proxiesAnswer(count)) }).also { activity -> waitUntil { activity.loaded() } }

/** Runs what reaches the main looper until done() holds, for five seconds at most. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    check(done()) { "timed out" }
}

fun MainActivity.loaded() = findViewById<View>(R.id.progress_bar).visibility == View.GONE

/** The row at position as the list shows it: made and bound by the list's own adapter. */
@Suppress("UNCHECKED_CAST")
fun MainActivity.row(position: Int): View {
    val list = findViewById<RecyclerView>(R.id.lst_proxy)
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
    adapter.bindViewHolder(holder, position)
    return holder.itemView
}
