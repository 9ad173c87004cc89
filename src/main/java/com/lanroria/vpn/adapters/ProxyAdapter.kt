/*
 * Renders a RecyclerView list that mixes proxy entries and native ad slots, all drawn from one
 * list of ProxyViewModel items. getItemViewType maps each item to type 1 (proxy), 2 (ad with
 * loaded content) or 3 (ad slot without content). onCreateViewHolder inflates a layout for that
 * type, and onBindViewHolder fills it. Proxy rows pass button taps by position to the
 * OnProxyActionListener, while every loaded ad row shows the single UnifiedNativeAd held by the
 * adapter. changeData swaps the list and the ad together and redraws every row.
 */
package com.lanroria.vpn.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lanroria.vpn.R
import com.lanroria.vpn.viewmodels.ProxyViewModel
import com.squareup.picasso.Picasso

internal class ProxyAdapter(private val context: Activity,
                            private var list: ArrayList<ProxyViewModel>,
                            private var unifiedNativeAd: UnifiedNativeAd?,
                            private val listener: OnProxyActionListener
) : RecyclerView.Adapter<ProxyAdapter.PublicViewHolder>() {

    /**
     * Both the list and the ad reference are replaced before notifying, so every bound row, proxy
     * or ad, is redrawn against the new pair without any per-item diff.
     */
    fun changeData(list: ArrayList<ProxyViewModel>, unifiedNativeAd: UnifiedNativeAd?) {
        this.list = list
        this.unifiedNativeAd = unifiedNativeAd

        notifyDataSetChanged()
    }
    /**
     * These type codes must match onCreateViewHolder. For example, an item with isAd true and
     * isAdLoaded null or false gives 3, not 2, because only an exact true counts.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            list[position].isAd -> {//ad
                if (list[position].isAdLoaded == true) {//has content
                    2
                } else {
                    3//no ad
                }
            }
            else -> 1//not an ad
        }
    }

    /**
     * The type 2 layout is cast to UnifiedNativeAdView because binding later casts itemView back.
     * Any type other than 1 or 2 gets the type 3 layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.proxy_list_item, parent, false)
                PublicViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.proxy_list_native_ad_item2, parent, false) as UnifiedNativeAdView
                PublicViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.proxy_list_native_ad_item3, parent, false)
                PublicViewHolder(view)
            }
        }
    }

    /**
     * Branches on isAd rather than on the view type. Ad items whose isAdLoaded is not true get
     * nothing bound, so the type 3 layout stays as inflated.
     */
    override fun onBindViewHolder(holder: PublicViewHolder, position: Int) {
        when {
            !list[position].isAd -> {
                with(holder.itemView) {
                    val item = list[position]

                    findViewById<TextView>(R.id.txt_speed).text = "Speed: ${item.speed}"
                    findViewById<TextView>(R.id.txt_location).text = "Location: ${item.location}"
                    findViewById<TextView>(R.id.txt_date).text = "Published: ${item.published}"

                    findViewById<Button>(R.id.btn_send_proxy).setOnClickListener {
                        // The listener receives the position captured when this row was bound.
                        listener.onConnectBtnClickListener(position)
                    }

                    findViewById<TextView>(R.id.btn_share_proxy).setOnClickListener {
                        listener.onShareBtnClickListener(position)
                    }
                }
            }
            else -> {
                try {
                    if (list[position].isAdLoaded == true) {
                        // Any failure in ad binding, including this cast, is swallowed by the
                        // outer catch, which can leave the row partly filled.
                        val adView = holder.itemView as UnifiedNativeAdView

                        adView.apply {
                            // Set the ad assets.
                            val headlineView: TextView = adView.findViewById(R.id.ad_headline)
                            // Values come from the adapter-wide ad, so every loaded ad row shows
                            // the same content. A null ad gives null text.
                            headlineView.text = unifiedNativeAd?.headline
                            adView.headlineView = headlineView

                            val advertiserView: TextView = adView.findViewById(R.id.ad_advertiser)
                            advertiserView.text = unifiedNativeAd?.advertiser
                            adView.advertiserView = advertiserView

                            val bodyView: TextView = adView.findViewById(R.id.ad_body)
                            bodyView.text = unifiedNativeAd?.body
                            adView.bodyView = bodyView

                            // Price binding has its own try so that a failure here does not stop
                            // the remaining assets from binding.
                            try {
                                val priceView: TextView = adView.findViewById(R.id.ad_price)
                                priceView.text = unifiedNativeAd?.price
                                adView.priceView = priceView
                            } catch (e: Exception) {
                            }

                            val callToActionView: Button = adView.findViewById(R.id.ad_call_to_action)
                            callToActionView.text = unifiedNativeAd?.callToAction
                            adView.callToActionView = callToActionView

                            try {
                                val image = unifiedNativeAd?.icon
                                if(image != null){//image to show
                                    val adImage = adView.findViewById<ImageView>(R.id.ad_icon)
                                    // Picasso then loads the same URI into the view, fitted to its
                                    // bounds.
                                    adImage.setImageURI(image.uri)
                                    Picasso.with(context)
                                            .load(image.uri)
                                            .fit()
                                            .into(adImage)

                                    // iconView is registered and made visible only when the ad has
                                    // an icon.
                                    iconView = adImage
                                    iconView.visibility = View.VISIBLE
                                }
                            } catch (e: Exception) { }

                            try {
                                if (unifiedNativeAd?.starRating != null) {//rating to show
                                    val starRatingView: RatingBar = adView.findViewById(R.id.ad_stars)

                                    // The null check above guards the !! here.
                                    starRatingView.rating = unifiedNativeAd?.starRating?.toFloat()!!
                                    adView.starRatingView = starRatingView

                                    adView.starRatingView.visibility = View.VISIBLE
                                }
                            } catch (e: Exception) { }

                            // This method tells the Google Mobile Ads SDK that you have finished populating your
                            // native ad view with this native ad.
                            setNativeAd(unifiedNativeAd)
                        }
                    }
                } catch (e: Exception) { }
            }
        }
    }

    /**
     * Ads and proxies are counted alike, since both share the one list.
     */
    override fun getItemCount() = list.size

    /**
     * Callbacks receive adapter positions, which count ad slots as well as proxies.
     */
    interface OnProxyActionListener{
        fun onConnectBtnClickListener(position: Int)
        fun onShareBtnClickListener(position: Int)
    }

    /**
     * View holder class
     */
    inner class PublicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
