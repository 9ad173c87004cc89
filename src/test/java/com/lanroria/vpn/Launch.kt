/*
 * Serves a canned proxy list on the host and port of the base_url resource, which the app falls
 * back to because nothing stored another address, then starts MainActivity through setup() and
 * reports what the screen shows. The server must be listening before setup(), since the activity
 * asks for the list while it starts. After the list shows, the clock is moved past the ad answer
 * so the slot has settled before the rows are read and the decor view is drawn into a PNG.
 */
package com.lanroria.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdLoader
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress
import java.time.Duration

/**
 * The start: serves stubs/proxies.json at the base_url setting's address, starts MainActivity as the
 * launcher would, prints what each row of the list shows and writes the screen to target/launch.png.
 * Run it with `mvn test -Dtest=Launch`; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val address = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.base_url))
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(File("stubs/proxies.json").readText()))
        // Binding to exactly that host and port is what routes the app's request here; start
        // throws if the port is already taken.
        server.start(InetAddress.getByName(address.host()), address.port())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val noInternet = activity.findViewById<View>(R.id.box_no_internet)
        waitUntil { activity.loaded() }
        // AdLoader answers ANSWER_DELAY_MS after loadAd, and idleFor advances the main looper's
        // clock past that, so the no-fill or ad callback has run before any row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdLoader.ANSWER_DELAY_MS))
        println("Proxy server at $address answered ${server.takeRequest().path} from stubs/proxies.json")
        server.shutdown()
        if (noInternet.visibility == View.VISIBLE) println("Shown: ${texts(noInternet).joinToString(" | ")}")
        val rows = activity.findViewById<RecyclerView>(R.id.lst_proxy).adapter?.itemCount ?: 0
        for (position in 0 until rows) {
            val row = activity.row(position)
            // A row with no visible text is the ad slot left empty, as at position 2 when no ad
            // came.
            val shown = texts(row).ifEmpty { listOf("(ad slot, empty: no ad)") }
            println("Row $position: ${shown.joinToString(" | ")}")
        }

        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, set by the 360x640 dp xhdpi qualifiers,
        // and NATIVE graphics mode makes draw paint real pixels into it.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/launch.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
    }

    /**
     * Walks depth-first in child order; a hidden view drops its whole subtree, so texts inside a
     * GONE box never print.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
