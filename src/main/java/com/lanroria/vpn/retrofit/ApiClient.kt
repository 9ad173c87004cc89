/*
 * Builds a Retrofit instance with a Gson converter for the given base URL. Each call rebuilds it
 * and overwrites the stored companion field.
 */
package com.lanroria.vpn.retrofit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    companion object {
        private var retrofit: Retrofit? = null

        fun getClient(BASE_URL: String): Retrofit {
            retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit!!
        }
    }
}
