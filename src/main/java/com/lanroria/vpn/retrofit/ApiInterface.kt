/*
 * Declares one GET request to api/carts that returns Proxy records.
 */
package com.lanroria.vpn.retrofit

import com.lanroria.vpn.model.api.recieve.Proxy
import retrofit2.Call
import retrofit2.http.GET

interface ApiInterface {

    @GET("api/carts")
    fun getProxies(): Call<List<Proxy>>
}
