/*
 * Drives MainActivity against a MockWebServer: each test queues answers, starts the activity
 * through startMain or startLoaded, which store the server's URL where the app reads its base
 * address, then checks views, adapter rows and the intents the activity started. JUnit makes a new
 * instance per test, so server and activity are never shared between tests, and @After shuts the
 * server down. Drawer checks open it through the menu button and call settle() after each click so
 * the slide finishes.
 */
package com.lanroria.vpn

import android.content.Intent
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private lateinit var activity: MainActivity

    @After
    fun stop() = server.shutdown()

    private fun view(id: Int) = activity.findViewById<View>(id)
    private fun visible(id: Int) = view(id).visibility == View.VISIBLE
    private fun rows() = activity.findViewById<RecyclerView>(R.id.lst_proxy).adapter!!.itemCount
    private fun drawerOpen() = activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)

    /** Robolectric draws no frames, and the drawer moves only on drawn ones. */
    private fun settle() = repeat(10) {
        // Ten rounds advance the clock one second in all, and each draw gives the drawer's scroll
        // one frame to step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        activity.window.decorView.draw(Canvas())
    }

    private fun load(count: Int) {
        activity = startLoaded(server, count)
    }

    private fun openDrawer() {
        view(R.id.btn_drawer_menu).performClick()
        settle()
        assertTrue(drawerOpen())
    }

    private fun click(id: Int) {
        view(id).performClick()
        settle()
    }

    /** The text of a "Share To:" chooser of text/plain, the last activity started. */
    private fun sharedText(): String {
        // Takes a started intent off Robolectric's record; it is null when none is left.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("Share To:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun startListsTheProxiesWithAnAdSlotBeforeTheThird() {
        load(5)
        assertEquals("/api/carts", server.takeRequest().path)
        val adapter = activity.findViewById<RecyclerView>(R.id.lst_proxy).adapter!!
        // Type 1 is a proxy row and 3 the empty ad slot at position 2, so five proxies give six
        // rows.
        assertEquals(listOf(1, 1, 3, 1, 1, 1), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // With the slot before it, position 3 is the third proxy, whose fields proxiesAnswer
        // builds from its id, e.g. id 3 gives the speed "30 Mbps".
        val third = activity.row(3)
        assertEquals(listOf("Speed: 30 Mbps", "Location: City 3", "Published: 2026-12-03"),
            listOf(R.id.txt_speed, R.id.txt_location, R.id.txt_date).map { third.findViewById<TextView>(it).text.toString() })
        assertFalse(visible(R.id.progress_bar))
    }

    @Test
    fun errorAnswerShowsTheRetryBoxAndTryAgainLoads() {
        // A 500 reaches ProxyApiService's responseFailed path, which shows the retry box.
        server.enqueue(MockResponse().setResponseCode(500))
        activity = startMain(server)
        waitUntil { visible(R.id.box_no_internet) }
        settle()
        assertFalse(visible(R.id.progress_bar))
        // Alpha is checked, not visibility: after the failed load the list stays in the layout
        // with alpha 0.
        assertEquals(0f, view(R.id.lst_proxy).alpha)

        server.enqueue(proxiesAnswer(3))
        view(R.id.btn_try_again).performClick()
        // Checked right after the click, before any answer: the retry box hides and the spinner
        // shows at once.
        assertFalse(visible(R.id.box_no_internet))
        assertTrue(visible(R.id.progress_bar))
        waitUntil { activity.loaded() }
        // Three proxies plus the ad slot.
        assertEquals(4, rows())
    }

    @Test
    fun noServerShowsTheRetryBox() {
        server.start()
        // After start and shutdown, server.url still names the closed port, so the app's call ends
        // in onFailure and the same retry box shows.
        server.shutdown()
        activity = startMain(server)
        waitUntil { visible(R.id.box_no_internet) }
        assertFalse(visible(R.id.progress_bar))
    }

    @Test
    fun pullToRefreshLoadsAgainAndStopsTheSpinner() {
        load(5)
        server.enqueue(proxiesAnswer(2))
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The pull gesture ends in the spinner's animation, which needs drawn frames, then calls this.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        // Set by hand so that the check below proves the reload turned it off.
        swipe.isRefreshing = true
        listener.onRefresh()
        // Two proxies give two rows, with no ad slot.
        waitUntil { rows() == 2 }
        // The first load plus the refresh.
        assertEquals(2, server.requestCount)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun connectOpensTheRowsOwnProxyPastTheAdSlot() {
        load(5)
        // Row 3 binds the third proxy, so the opened URL is p3's, not p2's.
        activity.row(3).findViewById<View>(R.id.btn_send_proxy).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://t.me/proxy?server=p3.example.net&port=443", opened.dataString)
    }

    @Test
    fun shareOffersTheProxyUrl() {
        load(5)
        activity.row(4).findViewById<View>(R.id.btn_share_proxy).performClick()
        assertEquals("https://t.me/proxy?server=p4.example.net&port=443", sharedText())
    }

    @Test
    fun menuOpensTheDrawerAndBackClosesItBeforeLeaving() {
        // An empty list is enough here, since only the drawer is under test.
        load(0)
        openDrawer()
        // The first back closes the open drawer and keeps the activity; only the second one
        // finishes it.
        activity.onBackPressed()
        settle()
        assertFalse(drawerOpen())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun channelOpensInTelegramOnlyAndClosesTheDrawer() {
        load(0)
        openDrawer()
        click(R.id.btn_channel)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://t.me/example_group", opened.dataString)
        // The intent is bound to one package, so no other app can take it.
        assertEquals("org.telegram.messenger", opened.`package`)
        assertFalse(drawerOpen())

        // From here startActivity throws when no activity matches; the test goes on, so the click
        // handles that, starts nothing and still closes the drawer.
        shadowOf(activity.application).checkActivities(true) // no app takes it
        openDrawer()
        click(R.id.btn_channel)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(drawerOpen())
    }

    @Test
    fun shareAppOffersTheAppLinkAndClosesTheDrawer() {
        load(0)
        openDrawer()
        click(R.id.btn_share)
        // Checked with endsWith, since the shared text may carry words before the link.
        assertTrue(sharedText().endsWith("https://play.google.com/store/apps/details?id=com.lanroria.vpn"))
        assertFalse(drawerOpen())
    }
}
