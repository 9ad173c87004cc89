/*
 * Shows a list of proxies fetched through ProxyApiService in a RecyclerView, with one native ad
 * row placed among them, plus a side drawer with share and channel buttons. onCreate starts the ad
 * request and the proxy request together, and either may finish first. Both callbacks use the
 * shared fields proxies, unifiedNativeAd and isAdLoaded, so whichever arrives second still sees
 * the other's result. A failed fetch shows the no-internet box, and the retry button or a swipe
 * refresh runs loadProxies again.
 */
package com.lanroria.vpn

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.lanroria.vpn.adapters.ProxyAdapter
import com.lanroria.vpn.connector.ProxyApiService
import com.lanroria.vpn.model.api.recieve.Proxy
import com.lanroria.vpn.viewmodels.ProxyViewModel

import java.util.ArrayList

class MainActivity : AppCompatActivity(), ProxyAdapter.OnProxyActionListener {

    /**
     * The service is given this activity when the field is initialised, which happens while the
     * activity object is being constructed.
     */
    private val proxyService: ProxyApiService = ProxyApiService(this)
    /**
     * Backs the adapter and stays null until the first successful fetch. Adapter positions index
     * straight into it, ad row included.
     */
    var proxies: ArrayList<ProxyViewModel>? = null
    private var adapter: ProxyAdapter? = null
    private var unifiedNativeAd: UnifiedNativeAd? = null
    /**
     * Stays null until the ad loader reports back. Its value is copied into every ProxyViewModel
     * built afterwards, so rows created after the ad result already carry it.
     */
    private var isAdLoaded:Boolean? = null
    private val primaryNativeAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.hide()

        // The spinner is shown before either request starts, and only hideProgressView clears it.
        showProgressView()
        loadNativeAds()
        loadProxies()
        callbacks()

        // A swipe fades the list out and fetches again. hideProgressView stops the refresh
        // indicator whether the fetch succeeds or fails.
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            findViewById<RecyclerView>(R.id.lst_proxy).animate().alpha(0f)
            loadProxies()
        }
    }

    override fun onDestroy() {
        // Releases the native ad, if one arrived, before the activity is torn down.
        unifiedNativeAd?.destroy()
        super.onDestroy()
    }

    private fun loadNativeAds() {
        val adLoader = AdLoader.Builder(this, primaryNativeAdId)
            .forUnifiedNativeAd {
                unifiedNativeAd = it
                if (isDestroyed) {
                    unifiedNativeAd?.destroy()
                }
            }

            .withAdListener(object : AdListener() {
                // Marks every ad row as not loaded and pushes the list to the adapter. If the
                // proxies have not arrived yet, nothing is updated here. The later list build
                // reads isAdLoaded instead.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isAdLoaded = false
                    proxies?.let {
                        for(data in it)
                            if(data.isAd) data.isAdLoaded = isAdLoaded
                        adapter?.changeData(it, unifiedNativeAd)
                    }
                }
                // This mirrors the failure path with true and hands the adapter the ad that
                // forUnifiedNativeAd stored.
                override fun onAdLoaded() {
                    isAdLoaded = true
                    proxies?.let {
                        for(data in it)
                            if(data.isAd) data.isAdLoaded = isAdLoaded
                        adapter?.changeData(it, unifiedNativeAd)
                    }
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .build())
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun loadProxies() {
        proxyService.getProxies(object : ProxyApiService.ProxyFinish {
            override fun responseSuccess(proxies: MutableList<Proxy>) {
                val data= ArrayList<ProxyViewModel>()
                // For proxies A, B, C and D the rows become A, B, ad (carrying C's data), C, D,
                // which is five rows. A list shorter than three gets no ad row. Any null field on
                // a proxy throws here because of the !! operators.
                for ((index, item)  in proxies.withIndex()) {
                    // An ad slot is inserted in front of the third proxy
                    if(index == 2) {
                        data.add(
                            ProxyViewModel(
                                item.Speed!!,
                                item.Location!!,
                                item.CreateDate!!,
                                item.Url!!,
                                true,
                                isAdLoaded
                            )
                        )
                        data.add(
                            ProxyViewModel(
                                item.Speed!!,
                                item.Location!!,
                                item.CreateDate!!,
                                item.Url!!,
                                false,
                                isAdLoaded
                            )
                        )
                    }
                    else
                        data.add(
                            ProxyViewModel(
                                item.Speed!!,
                                item.Location!!,
                                item.CreateDate!!,
                                item.Url!!,
                                false,
                                isAdLoaded,
                            )
                        )

                }
                // The list must be stored before showProxies, which reads it with !!.
                this@MainActivity.proxies = data
                findViewById<ConstraintLayout>(R.id.box_no_internet).visibility = View.GONE
                hideProgressView()
                findViewById<RecyclerView>(R.id.lst_proxy).animate().alpha(1f)
                // Every successful fetch, including a refresh, builds a new adapter rather than
                // updating the old one.
                showProxies()

            }

            // The server answered without success. The screen handling is the same as for
            // onFailure, where the request itself threw.
            override fun responseFailed() {
                findViewById<RecyclerView>(R.id.lst_proxy).animate().alpha(0f)
                hideProgressView()
                findViewById<ConstraintLayout>(R.id.box_no_internet).visibility = View.VISIBLE
            }

            override fun onFailure(t: Throwable) {
                findViewById<RecyclerView>(R.id.lst_proxy).animate().alpha(0f)
                hideProgressView()
                findViewById<ConstraintLayout>(R.id.box_no_internet).visibility = View.VISIBLE
            }
        })

    }


    private fun showProxies() {
        // unifiedNativeAd may still be null at this point. onAdLoaded later supplies it through
        // changeData.
        adapter = ProxyAdapter(
            this,
            proxies!!,
            unifiedNativeAd,
            this
        )

        findViewById<RecyclerView>(R.id.lst_proxy).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.lst_proxy).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.lst_proxy).adapter = adapter
    }


    /**
     * The position includes the ad row, so index 2 opens the third proxy's URL. Any exception,
     * such as having no app to handle the URL, is ignored.
     */
    override fun onConnectBtnClickListener(position: Int) {
        try {
            val url = proxies!![position].url
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        } catch (e: Exception) {
        }
    }

    /**
     * Safe calls here mean a missing list shares a null text rather than throwing.
     */
    override fun onShareBtnClickListener(position: Int) {
        try {
            val i = Intent()
            i.action = Intent.ACTION_SEND
            val url = proxies?.get(position)?.url
            i.putExtra(Intent.EXTRA_TEXT, url)
            i.type = "text/plain"
            startActivity(Intent.createChooser(i, "Share To:"))
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is shut.
        if (findViewById<DrawerLayout>(R.id.drawer_layout)!!.isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }

    }


    private fun openDrawer(drawerLayout: DrawerLayout?) {
        drawerLayout?.openDrawer(GravityCompat.START)
    }

    private fun closeDrawer(drawerLayout: DrawerLayout?) {
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    private fun callbacks() {
        findViewById<Button>(R.id.btn_drawer_menu).setOnClickListener {
            openDrawer(findViewById(R.id.drawer_layout))
        }

        // Opens a fixed link restricted to one app package. If that app is missing, startActivity
        // throws, the error is ignored, and the drawer still closes.
        findViewById<Button>(R.id.btn_channel).setOnClickListener {
            try {
                val i = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://t.me/example_group")
                )
                i.setPackage("org.telegram.messenger")

                startActivity(i)
            } catch (e: Exception) {

            }
            closeDrawer(findViewById(R.id.drawer_layout))
        }

        findViewById<Button>(R.id.btn_share).setOnClickListener {
            try {
                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey Check out this Great app:\nhttps://play.google.com/store/apps/details?id=com.lanroria.vpn"
                )
                i.type = "text/plain"
                startActivity(Intent.createChooser(i, "Share To:"))
            } catch (e: Exception) {

            }
            closeDrawer(findViewById(R.id.drawer_layout))
        }

        // Hides the error box and shows the spinner before fetching again, matching the state seen
        // at start-up.
        findViewById<Button>(R.id.btn_try_again).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.box_no_internet).visibility = View.GONE
            showProgressView()
            loadProxies()
        }
    }

    private fun showProgressView() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }

    /**
     * Also clears the swipe refresh indicator, so every fetch outcome that calls this leaves no
     * spinner running.
     */
    fun hideProgressView() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        if (findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        }
    }
}
