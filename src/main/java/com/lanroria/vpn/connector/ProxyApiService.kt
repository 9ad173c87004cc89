package com.lanroria.vpn.connector

import android.app.Activity
import android.content.Context
import com.lanroria.vpn.R
import com.lanroria.vpn.model.api.recieve.Proxy
import com.lanroria.vpn.retrofit.ApiClient
import com.lanroria.vpn.retrofit.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the proxy list from the server. It is created while the activity is still being
 * constructed, so it only keeps the reference until getProxies is called.
 */
class ProxyApiService(private val activity: Activity) {

    /**
     * Reads the server address at each call: MessagingService may have stored a new one in the
     * preferences, else the base_url setting is used. The answer reaches finish on the main thread.
     */
    fun getProxies(finish: ProxyFinish) {
        val baseUrl = activity.getSharedPreferences("SharesGosfandProxy", Context.MODE_PRIVATE)
            .getString("base_url", null) ?: activity.getString(R.string.base_url)
        ApiClient.getClient(baseUrl).create(ApiInterface::class.java).getProxies()
            .enqueue(object : Callback<List<Proxy>> {
                override fun onResponse(call: Call<List<Proxy>>, response: Response<List<Proxy>>) {
                    val proxies = response.body()
                    activity.runOnUiThread {
                        if (response.isSuccessful && proxies != null) {
                            finish.responseSuccess(proxies.toMutableList())
                        } else {
                            finish.responseFailed()
                        }
                    }
                }

                override fun onFailure(call: Call<List<Proxy>>, t: Throwable) {
                    activity.runOnUiThread { finish.onFailure(t) }
                }
            })
    }

    interface ProxyFinish {
        fun responseSuccess(proxies: MutableList<Proxy>)
        fun responseFailed()
        fun onFailure(t: Throwable)
    }
}
