/*
 * Tests the ad slot at adapter position 2, whose answer AdLoader posts ANSWER_DELAY_MS after each
 * loadAd: no fill by default, or the ad handed to setTestAd. The cases cover no fill, an ad that
 * comes after the list, one that comes before it, and the release when the screen closes. The test
 * ad lives in a static field, so @After sets it back to null, else later tests would get it.
 */
package com.lanroria.vpn

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    private val server = MockWebServer()

    /**
     * Fixed assets that assertShowsTheAd compares against; destroyed records whether the ad was
     * released.
     */
    private val ad = object : UnifiedNativeAd() {
        override fun getHeadline() = "Fast proxies"
        override fun getAdvertiser() = "Example Ads"
        override fun getBody() = "Connect in one tap"
        override fun getPrice() = "Free"
        override fun getCallToAction() = "Install"
        override fun getIcon() = object : UnifiedNativeAd.Image() {
            override fun getUri(): Uri = Uri.parse("file:///icon.png")
        }
        override fun getStarRating() = 4.5
        var destroyed = false
        override fun destroy() { destroyed = true }
    }

    @After
    fun stop() {
        AdLoader.setTestAd(null)
        server.shutdown()
    }

    private fun adAnswers() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdLoader.ANSWER_DELAY_MS))
    /**
     * View type 3 is the empty slot and 2 the slot showing an ad.
     */
    private fun MainActivity.slotType() = findViewById<RecyclerView>(R.id.lst_proxy).adapter!!.getItemViewType(2)
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun assertShowsTheAd(activity: MainActivity) {
        assertEquals(2, activity.slotType())
        val slot = activity.row(2) as UnifiedNativeAdView
        assertEquals(listOf("Fast proxies", "Example Ads", "Connect in one tap", "Free", "Install"),
            listOf(R.id.ad_headline, R.id.ad_advertiser, R.id.ad_body, R.id.ad_price, R.id.ad_call_to_action).map { text(slot, it) })
        assertEquals(View.VISIBLE, slot.iconView.visibility)
        assertEquals(View.VISIBLE, slot.starRatingView.visibility)
        // getStarRating's Double 4.5 shows in the RatingBar as 4.5f.
        assertEquals(4.5f, (slot.starRatingView as RatingBar).rating)
    }

    @Test
    fun noAdLeavesTheEmptyPlaceholderBetweenTheProxies() {
        val activity = startLoaded(server, 5)
        adAnswers()
        // The list holds an entry at the slot's index too, marked as having no ad.
        assertEquals(false, activity.proxies!![2].isAdLoaded)
        assertEquals(3, activity.slotType())
        assertFalse(activity.row(2) is UnifiedNativeAdView)
        // The proxies on either side stay p2 and p3, so the slot shifts the rows but hides no
        // proxy.
        assertEquals("Speed: 20 Mbps", text(activity.row(1), R.id.txt_speed))
        assertEquals("Speed: 30 Mbps", text(activity.row(3), R.id.txt_speed))
    }

    @Test
    fun adAfterTheListRebindsTheSlot() {
        AdLoader.setTestAd(ad)
        val activity = startLoaded(server, 5)
        // Before the answer the slot is still empty; the ad then rebinds it to type 2.
        assertEquals(3, activity.slotType())
        adAnswers()
        assertShowsTheAd(activity)
    }

    @Test
    fun adBeforeTheListShowsInTheSlotAtOnce() {
        AdLoader.setTestAd(ad)
        val activity = startMain(server)
        // startMain queued no answer, so the list request waits at the server while the ad arrives
        // and proxies is still null.
        adAnswers()
        assertTrue(activity.proxies == null)
        // The waiting request is answered only once this is queued.
        server.enqueue(proxiesAnswer(5))
        waitUntil { activity.loaded() }
        assertShowsTheAd(activity)
    }

    @Test
    fun leavingTheScreenReleasesTheAd() {
        AdLoader.setTestAd(ad)
        // The list's loading is not awaited here; only the ad is checked.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        adAnswers()
        // Destroying the activity must call destroy on the ad it was given.
        screen.destroy()
        assertTrue(ad.destroyed)
    }
}
